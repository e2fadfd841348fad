package com.player.math;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch state of the line-flat view: pan offsets and pinch scale, which PanoRenderer copies onto
 * the model each frame. Its ViewTouchListener turns touches into these values.
 */
public class FlatTouchHandler {
	static final float MIN_SCALE = 1f;
	static final float MAX_SCALE = 3f;

	float offsetX, offsetY;
	/**
	 * 1 means no zoom; zoom keeps it within MIN_SCALE..MAX_SCALE.
	 */
	float scale = MIN_SCALE;
	int touchMode;
	float lastX, lastY;
	float pinchDistance;
	private final View.OnTouchListener touchListener = new ViewTouchListener(this);

	public FlatTouchHandler(Context context) {
	}

	public View.OnTouchListener getTouchListener() {
		return touchListener;
	}

	void resetTouchState() {
		touchMode = 0;
		// With pinchDistance 0, zoom leaves the scale alone until a new distance is measured.
		pinchDistance = 0;
	}

	/**
	 * Only with two or more pointers down.
	 */
	float getPinchDistance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Scales by the ratio of the finger distances, within 1..3. */
	float zoom(float newDistance, float oldDistance) {
		if (oldDistance > 0) {
			// Scale 2 with fingers going from 100 to 200 px gives 4, clamped to 3.
			scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * newDistance / oldDistance));
		}
		return scale;
	}
}
