/*
 * Moves content by a decaying fling velocity, one frame per update call, and reports each step's
 * displacement to a listener.
 */
package cn.j0.task.ui.widgets.android;

public class FlingAnimation implements Animation {

	private float velocityX;
	private float velocityY;
	private float factor = 0.95f;
	private float threshold = 10;
	private FlingAnimationListener listener;

	@Override
	public boolean update(GestureImageView imageView, long deltaMs) {

		// Displacement uses the velocity before decay: at 1000 units/s and deltaMs 16, dx is 16
		// and the velocity then drops to 950.
		float secondsElapsed = deltaMs / 1000f;
		float dx = velocityX * secondsElapsed;
		float dy = velocityY * secondsElapsed;
		velocityX *= factor;
		velocityY *= factor;
		// Keeps running while either axis is above 10 units/s; onComplete fires on the frame that
		// returns false, and only if a listener is set.
		boolean notFinished = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;
		if (listener != null) {
			listener.onMove(dx, dy);
			if (!(notFinished)) {
				listener.onComplete();
			}
		}
		return notFinished;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener flingAnimationListener) {
		this.listener = flingAnimationListener;
	}
}
