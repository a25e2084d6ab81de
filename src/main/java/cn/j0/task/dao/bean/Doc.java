/*
 * Doc adds no members to Attachment; it is a separate final type that cannot be subclassed
 * further.
 */
package cn.j0.task.dao.bean;

public final class Doc extends Attachment {
}
