/*
 * Drives PanoRenderer view transitions through the Universal Tween Engine. Each Set* method starts
 * a tween on glPlayerView for one ViewTweenAccessor mode, adds it to the shared manager, and makes
 * the renderer its completion callback. Tweens started here only advance as manager.update is
 * called.
 */
package com.player.panoplayer;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quart;

import com.player.math.PanoRenderer;
import com.player.math.VectorMath;
import com.player.math.ViewTweenAccessor;
import com.player.util.ViewMode;

// tween type codes passed to Tween.to are handled by ViewTweenAccessor
public class GradAnimation  {

	/**
	 * The target of every tween and the receiver of their COMPLETE callbacks, which setCallback
	 * requires to be a TweenCallback.
	 */
	public PanoRenderer glPlayerView;
	/**
	 * Owns every tween started by the Set* methods.
	 */
	public TweenManager manager = new TweenManager();
	
	public GradAnimation(PanoRenderer glPlayerView)
	{
		// registerAccessor and the attribute limit are static engine settings, so building a
		// second GradAnimation only re-registers the same accessor.
		Tween.registerAccessor(PanoRenderer.class, new ViewTweenAccessor());
		// SetAnimation tweens five values; the engine allows three unless raised.
		Tween.setCombinedAttributesLimit(5);
		this.glPlayerView = glPlayerView;
	}
	
	public void SetAnimation(ViewMode viewMode,float fov, float atv, float ath, float zOffset, float zNear)
	{
		if(glPlayerView.model != null){
			// Java's % keeps the sign of the dividend, so a negative result from wrapAngle stays
			// negative; for example, -7 becomes about -0.717.
			float finalAth = (float)(VectorMath.wrapAngle(ath)%(2*Math.PI));
			// MODE_FULL animates five values over 2000 ms. The pitch target is converted from degrees
			// to radians, but fov, zOffset and zNear are passed through unchanged.
			Tween tween = Tween.to(glPlayerView, ViewTweenAccessor.MODE_FULL, 2000)
                    .target(fov,(float)Math.toRadians(atv),finalAth, zOffset, zNear )
                    .ease(Quart.INOUT)
                    .start(manager); 
                    
			// With the COMPLETE trigger, the renderer is notified when the tween finishes, not
			// when it starts or on each step.
			if(tween != null){
				tween.setCallback(glPlayerView);
				tween.setCallbackTriggers(TweenCallback.COMPLETE); 				
			}
		}
	}
	
	public void SetfisheyeAnimation(float fov, float atv, float ath, float zOffset)
	{
		float finalAth = (float)(VectorMath.wrapAngle(ath)%(2*Math.PI));
		// MODE_PITCH_YAW_FOV animates four values over 2000 ms, without zNear. Unlike SetAnimation,
		// it does not require glPlayerView.model.
		Tween tween = Tween.to(glPlayerView, ViewTweenAccessor.MODE_PITCH_YAW_FOV, 2000)
                .target(fov,(float)Math.toRadians(atv),finalAth,  zOffset)
                .ease(Quart.INOUT)
                .start(manager);

		if(tween != null){
			tween.setCallback(glPlayerView);
			tween.setCallbackTriggers(TweenCallback.COMPLETE);
		}
	}

	
	public void SetpitchAnimation(float atv)
	{
	
		// Unlike SetAnimation, the pitch target is passed as given, with no degree conversion, and
		// moves linearly over 1000.
		Tween tween = Tween.to(glPlayerView, ViewTweenAccessor.MODE_VERTICAL_ANGLE, 1000)
                .target(atv)
                .ease(Linear.INOUT)
                .start(manager); 
                
		if(tween != null){
			tween.setCallback(glPlayerView);
			tween.setCallbackTriggers(TweenCallback.COMPLETE); 
	
		}
	}
	
	public void SetyawAnimation(float ath)
	{
		// The yaw target is neither wrapped nor converted here, unlike SetfisheyeAnimation.
		Tween tween = Tween.to(glPlayerView, ViewTweenAccessor.MODE_HORIZONTAL_ANGLE, 1000)
                .target(ath)
                .ease(Linear.INOUT)
                .start(manager); 
                
		if(tween != null){
			tween.setCallback(glPlayerView);
			tween.setCallbackTriggers(TweenCallback.COMPLETE); 
			
	
		}
	}
	
	public void SetxyAnimation(float tx,float ty,int time)
	{

		// time is the tween duration, in the same units as the fixed 2000 and 1000 above. Nothing
		// starts while no model is loaded.
		if(glPlayerView.model != null)
		{
			Tween tween = Tween.to(glPlayerView, ViewTweenAccessor.MODE_POSITION, time)
	                .target(tx,ty)
	                .ease(Quart.INOUT)
	                .start(manager);
	                
			if(tween != null){
				tween.setCallback(glPlayerView);
				tween.setCallbackTriggers(TweenCallback.COMPLETE); 
			}
		}
	}
}
