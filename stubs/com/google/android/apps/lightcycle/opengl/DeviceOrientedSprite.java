// Stand-in for the LightCycle panorama library's DeviceOrientedSprite (outside code, not served by
// any registry). The GL drawing under it is a plain stand-in that draws nothing, so placement is
// not kept; draw fails as the real one would when the sprite was never initialised or has no
// shader.
package com.google.android.apps.lightcycle.opengl;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.google.android.apps.lightcycle.sensor.DeviceOrientationDetector;

public class DeviceOrientedSprite {
    private Shader shader;
    private boolean initialised;

    public DeviceOrientedSprite(DeviceOrientationDetector orientationDetector) {
    }

    /** Uses the bitmap at once, so the caller may recycle it afterwards. */
    public void init2D(Bitmap bitmap, float depth, float scale) {
        initialised = bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
    }

    /** Centres the sprite on (x, y), given as fractions of the surface. */
    public void setPositionsCentered(float x, float y, int surfaceWidth, int surfaceHeight) {
    }

    /** Places the sprite at the given surface points, one per device orientation. */
    public void setPositions(PointF landscape, PointF portrait, int surfaceWidth, int surfaceHeight) {
    }

    public void draw(float[] matrix) throws OpenGLException {
        if (!initialised) throw new OpenGLException("sprite not initialised");
        if (shader == null) throw new OpenGLException("sprite has no shader");
    }
}
