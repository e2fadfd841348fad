/*
 * Turns touch events on a panorama view into viewing angles and a field of view that the renderer
 * reads. One-finger drags change horizontalAngle and verticalAngle, and two-finger pinches change
 * fov or, for a fisheye sphere image rotated by -90 or -180, pass the pinch delta to the renderer.
 * getAngles merges the drag angles with orientation sensor readings while the gyro is on.
 * touchMode records whether the current gesture is a drag, a zoom or neither, and events reach the
 * GestureDetector only once a long-press listener is set.
 */
package com.player.math;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.player.data.panoramas.Image;
import com.player.util.ViewMode;

	public class PanoramaGestureController
		implements android.view.View.OnLongClickListener, android.view.View.OnTouchListener
	{
		public static interface LongPressListener
		{
			public abstract void onLongPressAt(float x, float y);
		}

		public PanoramaGestureController(Context context, PanoRenderer panoRenderer)
		{
			MAX_ZOOM = 150F;
			MIN_ZOOM = 30F;
			MODE_NONE = 0;
			MODE_DRAG = 1;
			MODE_ZOOM = 2;
			touchMode = MODE_NONE;
			fov = 90F;
			zoomEnabled = true;
			gyroEnabled = false;
			// The detector is created here, so setLongPressListener is all that long presses need.
			gestureDetector = new GestureDetector(new GestureListenerAdapter(this));
			this.context = context;
			player = panoRenderer;
			angles = new float[3];
		}

		/**
		 * The OrientationSensor runs only while this flag is on, which is when getAngles reads it.
		 */
		public void setGyroEnabled(boolean flag)
		{
			gyroEnabled = flag;
			if(gyroEnabled)
			{
				OrientationSensor.start(context);
			} else
			{
				OrientationSensor.stop();
			}
		}

		/**
		 * With the gyro on and a reading available, the sensor angles are returned with the drag
		 * angles added to the second and third values. Otherwise the last reading still in angles
		 * is folded once into the drag angles and zeroed, so the view keeps that orientation when
		 * the gyro is turned off.
		 */
		public float[] getAngles()
		{
			if(gyroEnabled)
			{
				// The cast requires the context to be an Activity whenever the gyro is on.
				Activity activity = (Activity)context;
				Display display = activity.getWindowManager().getDefaultDisplay();
				angles = OrientationSensor.getOrientation(display.getRotation());
				if(angles != null)
				{
					return(new float[] {
						angles[0], angles[1] + horizontalAngle, angles[2] + verticalAngle
					});
				}
			}
			if(angles == null)
			{
				angles = new float[3];
			}
			horizontalAngle = horizontalAngle + angles[1];
			verticalAngle = verticalAngle + angles[2];
			angles[0] = 0.0F;
			angles[1] = 0.0F;
			angles[2] = 0.0F;
			return(new float[] {
				0.0F, horizontalAngle, verticalAngle
			});
		}

		public boolean onTouch(View view, MotionEvent motionevent)
		{
			if(longPressListener != null)
			{
				gestureDetector.onTouchEvent(motionevent);
			}
			int pointerCount = motionevent.getPointerCount();
			// A single pointer outside a drag, or several outside a zoom, restarts the gesture; a
			// second finger during a drag drops it so the next MOVE begins a zoom. The
			// single-pointer branch also re-records the point that onLongPress measures from.
			if(pointerCount == 1 && touchMode != MODE_DRAG)
			{
				resetTouchState();
				touchDownX = motionevent.getX();
				touchDownY = motionevent.getY();
			} else
			if(pointerCount > 1 && touchMode != MODE_ZOOM)
			{
				resetTouchState();
			}
			float x;
			float y;
			float dx;
			float dy;
			float sin;
			float cos;
			float span;
			float spanDelta;
			float moveDistance;
			// getAction is compared whole, so ACTION_DOWN and pointer actions reach the default
			// branch.
			switch(motionevent.getAction())
			{
			default:
				break;

			case MotionEvent.ACTION_UP:
				resetTouchState();
				break;

			case MotionEvent.ACTION_MOVE:
				if(pointerCount == 1)
				{
					// The first MOVE only enters drag mode and records the start; angles change
					// from the next MOVE on.
					if(touchMode == MODE_NONE)
					{
						touchMode = MODE_DRAG;
						touchDownX = motionevent.getX();
						touchDownY = motionevent.getY();
					} else
					{
						x = motionevent.getX();
						y = motionevent.getY();
						dx = x - touchDownX;
						dy = y - touchDownY;
						moveDistance = Math.abs(dx) + Math.abs(dy);
						// Moves of 5 px or less leave the reference point unchanged, so slow drags
						// add up until they pass 5.
						if(moveDistance > 5F)
						{
							touchDownX = x;
							touchDownY = y;
							// sin is 0 and cos is 1, so verticalAngle follows dx only and
							// horizontalAngle dy only.
							sin = (float)Math.sin(0.0);
							cos = (float)Math.cos(0.0);
							// For the rotated fisheye sphere view dx is scaled by 0.0015
							// unclamped; otherwise dx is clamped to ±200 and scaled by 0.003, e.g.
							// dx 300 becomes 200 and adds 0.6.
							if(player.player_viewmodel == ViewMode.VIEWMODE_FISHEYE
									&& player.model.image.device == Image.DEVICE_SPHERE360
									&& (player.model.image.rz == -90f || player.model.image.rz == -180f))

							{
								verticalAngle = (float)(verticalAngle + (dx * cos + dy * sin) * 0.0015);
							} else
							{
								if(dx > 200F)
								{
									dx = 200F;
								}
								if(dx < -200F)
								{
									dx = -200F;
								}
								verticalAngle = (float)(verticalAngle + (dx * cos + dy * sin) * 0.003);
							}
							// keep the angle within +-PI/2
							if((horizontalAngle < 1.5707963267948966D && dy > 0.0F) || (horizontalAngle > -1.5707963267948966D && dy < 0.0F))
							{
								// The check uses the angle before the step, so one step can pass
								// the bound: 1.5 plus dy 100 times 0.002 gives 1.7, after which
								// only upward drags apply.
								horizontalAngle = (float)((-dx * sin + cos * dy) * 0.002 + horizontalAngle);
							}
						}
						break;
					}
				} else
				{
					// The first two-finger MOVE only records the span; zooming uses the change
					// from the next MOVE on.
					if(touchMode == MODE_NONE)
					{
						touchMode = MODE_ZOOM;
						pinchSpan = pinchSpan(motionevent);
					} else
					if(zoomEnabled)
					{
						span = pinchSpan(motionevent);
						// Delta is old minus new span, so pinching in raises fov: span 300 to 250
						// gives 50 and fov grows by 10, then is held within MIN_ZOOM..MAX_ZOOM.
						spanDelta = pinchSpan - span;
						pinchSpan = span;
						if(player.player_viewmodel == ViewMode.VIEWMODE_FISHEYE
								&& player.model.image.device == Image.DEVICE_SPHERE360
								&& (player.model.image.rz == -90f || player.model.image.rz == -180f))
						{
							player.setfisheyeAnimationViewMode(spanDelta);
						}else{
							fov = fov + spanDelta * 0.2F;
							if(fov > MAX_ZOOM)
							{
								fov = MAX_ZOOM;
							} else
							if(fov < MIN_ZOOM)
							{
								fov = MIN_ZOOM;
							}
						}
					}
					break;
				}
				break;
			}
			return true;
		}

		private void resetTouchState()
		{
			pinchSpan = 0.0F;
			touchDownX = 0.0F;
			touchDownY = 0.0F;
			touchMode = MODE_NONE;
		}

		/**
		 * Reads pointers 0 and 1, so callers invoke it only when at least two pointers are down.
		 */
		private float pinchSpan(MotionEvent motionevent)
		{
			float spanX = motionevent.getX(0) - motionevent.getX(1);
			float spanY = motionevent.getY(0) - motionevent.getY(1);
			return(float)Math.sqrt(spanX * spanX + spanY * spanY);
		}

		public void setLongPressListener(LongPressListener longpresslistener)
		{
			longPressListener = longpresslistener;
		}

		public void setZoomEnabled(boolean flag)
		{
			zoomEnabled = flag;
		}

		public float getFov()
		{
			return fov;
		}

		public void setFov(float f)
		{
			fov = f;
		}

		public void setMinZoom(float f)
		{
			MIN_ZOOM = f;
		}

		public void setMaxZoom(float f)
		{
			MAX_ZOOM = f;
		}

		public void setHorizontalAngle(float f)
		{
			horizontalAngle = f;
		}

		public void setVerticalAngle(float f)
		{
			verticalAngle = f;
		}

		public boolean isGyroEnabled()
		{
			return gyroEnabled;
		}

		/**
		 * Reports the last recorded touch point and returns false, leaving the click unconsumed.
		 */
		public boolean onLongClick(View view)
		{
			longPressListener.onLongPressAt(touchDownX, touchDownY);
			return false;
		}
		public float horizontalAngle;
		public float verticalAngle;

		Context context;//上下文

		float touchDownX;//触屏点下坐标
		float touchDownY;

		private final int MODE_NONE;
		private final int MODE_DRAG;
		private final int MODE_ZOOM;
		/**
		 * Holds MODE_NONE, MODE_DRAG or MODE_ZOOM.
		 */
		private int touchMode;

		private float pinchSpan;

		private float fov;

		private float MAX_ZOOM;
		private float MIN_ZOOM;

		boolean zoomEnabled;//是否允许放大缩小
		boolean gyroEnabled;//是否允许陀螺仪
		GestureDetector gestureDetector;//手势监听器
		LongPressListener longPressListener;//长按监听器
		PanoRenderer player;

		long lastEventTime;
		/**
		 * Keeps the last sensor reading between calls so getAngles can fold it into the drag
		 * angles.
		 */
		protected float angles[];

	}
