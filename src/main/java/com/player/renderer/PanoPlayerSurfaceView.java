package com.player.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The view a PanoPlayer draws on: a GLSurfaceView with an OpenGL ES 2 context. Set the player as
 * its renderer and pass onResume/onPause on from the activity.
 */
public class PanoPlayerSurfaceView extends GLSurfaceView {
	public PanoPlayerSurfaceView(Context context) {
		this(context, null);
	}

	public PanoPlayerSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must come before setRenderer. The shaders need an OpenGL ES 2 context.
		setEGLContextClientVersion(2);
	}
}
