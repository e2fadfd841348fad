/*
 * Feeds touch events to a FlatTouchHandler: one-finger drags pan its offsetX and offsetY, held
 * within ±0.8, and two-finger pinches call its zoom method. touchMode 0, 1 and 2 mean idle, drag
 * and pinch.
 */
package com.player.math;

import android.view.MotionEvent;
import android.view.View;

class ViewTouchListener
	implements View.OnTouchListener
{

	ViewTouchListener(FlatTouchHandler touchHandler)
	{
		owner = touchHandler;
	}

	public boolean onTouch(View view, MotionEvent motionevent)
	{
		int pointerCount = motionevent.getPointerCount();
		// A pointer count that does not match the current mode restarts the gesture from the
		// current point.
		if(pointerCount == 1 && owner.touchMode != 1)
		{
			owner.resetTouchState();
			owner.lastX = motionevent.getX();
			owner.lastY = motionevent.getY();
		} else
		if(pointerCount > 1 && owner.touchMode != 2)
			owner.resetTouchState();
		switch(motionevent.getAction())
		{
		// getAction is compared whole, so pointer actions with index bits fall through.
		case MotionEvent.ACTION_UP:
			owner.resetTouchState();
			break;

		case MotionEvent.ACTION_MOVE:
			float dx;
			float dy;
			if(pointerCount == 1)
			{
				if(owner.touchMode == 0)
				{
					owner.touchMode = 1;
					owner.lastX = motionevent.getX();
					owner.lastY = motionevent.getY();
				} else
				{
					float x = motionevent.getX();
					float y = motionevent.getY();
					dx = x - owner.lastX;
					dy = y - owner.lastY;
					// Each pixel pans by 0.0025, so 100 px right adds 0.25; offsetY subtracts dy
					// because screen y grows downward.
					owner.offsetX = (float)(owner.offsetX + dx * 0.0025);
					if(owner.offsetX > 0.8F)
					{
						owner.offsetX = 0.8F;
					}
					if(owner.offsetX < -0.8F)
					{
						owner.offsetX = -0.8F;
					}
					// vertical panning only while zoomed in
					if(owner.scale > 1.3F)
					{
						owner.offsetY = (float)(owner.offsetY - dy * 0.0025);
					} else
					{
						// At scale 1.3 or below, vertical offset snaps back to 0.
						owner.offsetY = 0.0F;
					}
					if(owner.offsetY > 0.8F)
					{
						owner.offsetY = 0.8F;
					}
					if(owner.offsetY < -0.8F)
					{
						owner.offsetY = -0.8F;
					}
				}
			} else
			if(owner.touchMode == 0)
			{
				owner.touchMode = 2;
				owner.pinchDistance = owner.getPinchDistance(motionevent);
			} else
			{
				float distance = owner.getPinchDistance(motionevent);
				float delta = Math.abs(distance - owner.pinchDistance);
				// Changes of 2 px or less are ignored to filter jitter; the stored distance updates
				// only with a zoom, so slow pinches add up.
				if(delta > 2.0F)
				{
					owner.zoom(distance, owner.pinchDistance);
					owner.pinchDistance = distance;
				}
			}
		}
		// The reference point moves after every event, so each MOVE measures from the previous one
		// and drags have no threshold.
		owner.lastX = motionevent.getX();
		owner.lastY = motionevent.getY();
		return true;
	}

	final FlatTouchHandler owner;
}
