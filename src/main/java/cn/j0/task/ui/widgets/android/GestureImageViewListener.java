/*
 * Callback contract reporting position, touch coordinates and scale changes.
 */
package cn.j0.task.ui.widgets.android;

public interface GestureImageViewListener {

	void onPosition(float x, float y);

	void onTouch(float x, float y);
	
	void onScale(float scale);
}
