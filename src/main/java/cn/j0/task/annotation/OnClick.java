package cn.j0.task.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件注入：被注解的方法须为 public，参数为 (View)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@EventBase(listenerType = View.OnClickListener.class, listenerSetter = "setOnClickListener", methodName = "onClick")
public @interface OnClick {
    /**
     * 控件id
     */
    int[] value();
}
