/*
 * Holds a list of receivers with no duplicates by equals. register and unregister run under the
 * instance lock, and register ignores null.
 */
package cn.j0.task.utils.tinybus;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内的事件总线：界面在可见期间登记（onStart 登记，onStop 注销）
 */
public class Bus {

    private final List<Object> receivers = new ArrayList<Object>();

    public synchronized void register(Object receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void unregister(Object receiver) {
        receivers.remove(receiver);
    }
}
