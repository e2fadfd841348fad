/*
 * Receives gestures from the GestureDetector that PanoramaGestureController builds, and reads that
 * controller's touch-down point; only a long press does more than log, passing its position to the
 * controller's long-press listener.
 */
package com.player.math;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

	class GestureListenerAdapter extends GestureDetector.SimpleOnGestureListener {
		GestureListenerAdapter (PanoramaGestureController controller)
		{
			super();
			owner = controller;
		}

		@Override
		public void onLongPress(MotionEvent motionevent) {
			// The press counts only within 80 px of the stored touch point, measured as |dx|+|dy|;
			// e.g. 30 right and 40 down gives 70, so the listener is called.
			float distance = Math.abs(motionevent.getX() - owner.touchDownX) + Math.abs(motionevent.getY() - owner.touchDownY);
			if (distance < 80F) {
				owner.longPressListener.onLongPressAt(motionevent.getX(), motionevent.getY());
			}
			Log.e("", "onLongPress");
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.e("", "onFling");
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.e("", "onDown");
			return false;
		}

		final PanoramaGestureController owner;
	}
