/*
 * One frame step on a GestureImageView; FlingAnimation returns true while still moving.
 */
package cn.j0.task.ui.widgets.android;

public interface Animation {
	boolean update(GestureImageView view, long deltaMs);
}
