/*
 * Type tags for push messages; PushComment and PushTask use them as their default type.
 */
package cn.j0.task.dao.bean.push;

public interface PushType {
	public static final String comment = "comment";
	public static final String task = "task";
}
