package cn.j0.task.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事件注解的元注解：说明该事件用哪个监听接口、哪个设置方法、回调哪个方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface EventBase {
    /**
     * 监听接口，如 View.OnClickListener.class
     */
    Class<?> listenerType();

    /**
     * 设置监听的方法名，如 "setOnClickListener"
     */
    String listenerSetter();

    /**
     * 监听接口中的回调方法名，如 "onClick"
     */
    String methodName();
}
