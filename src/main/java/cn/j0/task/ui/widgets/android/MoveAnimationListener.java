/*
 * Callback contract taking a movement delta in x and y.
 */
package cn.j0.task.ui.widgets.android;

public interface MoveAnimationListener {
	void onMove(float dx, float dy);
}
