/*
 * Callback contract for zoom steps with scale and focus point, plus completion.
 */
package cn.j0.task.ui.widgets.android;

public interface ZoomAnimationListener {
	void onComplete();
	void onZoom(float scale, float focusX, float focusY);
}
