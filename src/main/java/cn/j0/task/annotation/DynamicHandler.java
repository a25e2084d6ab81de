/*
 * Handles the calls of a listener proxy built with java.lang.reflect.Proxy. Each interface method
 * name found through addMethod is forwarded to a method on a target held by weak reference.
 * Because methodMap is keyed by name only, overloads share one target, and adding the same name
 * again replaces the earlier method.
 */
package cn.j0.task.annotation;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 监听接口的动态代理：把接口方法（如 onClick）转到目标对象上被注解的方法
 */
public class DynamicHandler implements InvocationHandler {

    /**
     * 弱引用，代理挂在控件上时不延长 Activity 的生命
     */
    private WeakReference<Object> handlerRef;

    /**
     * 接口方法名 -> 目标对象的方法
     */
    private final HashMap<String, Method> methodMap = new HashMap<String, Method>(1);

    public DynamicHandler(Object handler) {
        this.handlerRef = new WeakReference<Object>(handler);
    }

    public void addMethod(String name, Method method) {
        methodMap.put(name, method);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object handler = handlerRef.get();
        // Object methods are answered from the proxy's own identity, so they still work after the
        // target is collected.
        if (method.getDeclaringClass() == Object.class) {
            // equals / hashCode / toString 由代理本身回答
            if ("equals".equals(method.getName())) {
                return proxy == args[0];
            } else if ("hashCode".equals(method.getName())) {
                return System.identityHashCode(proxy);
            }
            return "DynamicHandler proxy for " + handler;
        }
        // Once the target has been collected, or the name has no mapping, the call does nothing
        // and returns null.
        if (handler != null) {
            Method targetMethod = methodMap.get(method.getName());
            if (targetMethod != null) {
                return targetMethod.invoke(handler, args);
            }
        }
        return null;
    }
}
