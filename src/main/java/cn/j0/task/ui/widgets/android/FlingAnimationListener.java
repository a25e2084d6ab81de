/*
 * Receives FlingAnimation's per-frame displacement, then one completion call.
 */
package cn.j0.task.ui.widgets.android;

public interface FlingAnimationListener {

	void onMove(float dx, float dy);
	
	void onComplete();
}
