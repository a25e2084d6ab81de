/*
 * Keeps, per event name, an ordered list of observers and calls them in registration order when
 * that event is fired. register and remove change the shared map under the instance lock. fire
 * copies the event's list under the same lock, then calls each observer outside it, on the
 * caller's thread.
 */
package cn.j0.task.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用内事件通知：按事件名（AppEvents 中的常量）登记观察者，fire 时依次回调。
 * 回调在调用 fire 的线程上同步执行。
 */
public class KVO {

    public interface Observer {
        void onEvent(String event, Object... args);
    }

    /**
     * Each stored list is non-empty and has no duplicates by equals, because register skips
     * observers already present and remove drops a list once it empties.
     */
    private final Map<String, List<Observer>> observers = new HashMap<String, List<Observer>>();

    /**
     * 同一观察者对同一事件只登记一次
     */
    public synchronized void registerObserver(String event, Observer observer) {
        if (event == null || observer == null) {
            return;
        }
        List<Observer> list = observers.get(event);
        if (list == null) {
            list = new ArrayList<Observer>();
            observers.put(event, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(String event, Observer observer) {
        List<Observer> list = observers.get(event);
        if (list != null) {
            list.remove(observer);
            if (list.isEmpty()) {
                observers.remove(event);
            }
        }
    }

    public void fire(String event, Object... args) {
        List<Observer> targets;
        synchronized (this) {
            List<Observer> list = observers.get(event);
            if (list == null) {
                return;
            }
            // 回调中可能登记或移除观察者，所以遍历副本
            targets = new ArrayList<Observer>(list);
        }
        // Callbacks run after the lock is released, so other threads can register, remove or fire
        // meanwhile. An observer removed during this loop still receives this event, because the
        // snapshot was taken first.
        for (Observer observer : targets) {
            observer.onEvent(event, args);
        }
    }
}
