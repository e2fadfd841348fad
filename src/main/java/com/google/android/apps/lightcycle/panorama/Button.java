/*
 * Builds a touchable button for the GL overlay. init turns the fractional position into a pixel
 * hit box and makes two sprites, one from each bitmap. handleEvent keeps the pressed flag up to
 * date through each touch, and draw reads that flag to pick which sprite to show. init must run
 * before draw or handleEvent, because both use the sprites and the hit box it sets.
 */
package com.google.android.apps.lightcycle.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.google.android.apps.lightcycle.opengl.DeviceOrientedSprite;
import com.google.android.apps.lightcycle.opengl.OpenGLException;
import com.google.android.apps.lightcycle.opengl.Shader;
import com.google.android.apps.lightcycle.sensor.DeviceOrientationDetector;

/**
 * An image button drawn as a sprite: its image while idle, the selected image while pressed. A
 * press released over the button sends message 0 to the subscribers. The position is the button's
 * centre as fractions of the surface, y counted from the bottom as in GL.
 */
public class Button extends MessageSender implements GuiManager.GuiElement {
    private final DeviceOrientationDetector orientationDetector;
    private DeviceOrientedSprite sprite;
    private DeviceOrientedSprite selectedSprite;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean pressed = false;
    /**
     * The centre is in surface pixels with y counted up from the bottom, and the halves are half
     * the scaled idle bitmap. For example, position (0.5, 0.1) on a 1080x1920 surface gives a
     * centre of (540, 192).
     */
    private float centerX, centerY, halfWidth, halfHeight;
    /**
     * Kept so handleEvent can turn top-down touch y into the bottom-up y of the centre.
     */
    private int surfaceHeight;

    public Button(DeviceOrientationDetector orientationDetector) {
        this.orientationDetector = orientationDetector;
    }

    public void init(Context context, int resId, int selectedResId, PointF position, float scale,
                     Shader shader, int surfaceWidth, int surfaceHeight) {
        this.surfaceHeight = surfaceHeight;
        centerX = position.x * surfaceWidth;
        centerY = position.y * surfaceHeight;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // The hit box comes from the idle bitmap alone, and it must be read here because
        // createSprite recycles the bitmap. For example, a 200 px wide image at scale 1.5 gives
        // halfWidth 150.
        halfWidth = bitmap.getWidth() * scale / 2;
        halfHeight = bitmap.getHeight() * scale / 2;
        sprite = createSprite(bitmap, position, scale, shader, surfaceWidth, surfaceHeight);
        selectedSprite = createSprite(BitmapFactory.decodeResource(context.getResources(), selectedResId),
                position, scale, shader, surfaceWidth, surfaceHeight);
    }

    private DeviceOrientedSprite createSprite(Bitmap bitmap, PointF position, float scale, Shader shader,
                                              int surfaceWidth, int surfaceHeight) {
        DeviceOrientedSprite s = new DeviceOrientedSprite(orientationDetector);
        s.init2D(bitmap, -1.0f, scale);
        // The bitmap is recycled once the sprite has been initialised from it, so no caller may
        // touch it afterwards.
        bitmap.recycle();
        s.setShader(shader);
        s.setPositionsCentered(position.x, position.y, surfaceWidth, surfaceHeight);
        return s;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Clearing the press means a hidden or disabled button neither draws selected nor fires on
        // the next ACTION_UP.
        if (!visible) pressed = false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) pressed = false;
    }

    @Override
    public void draw(float[] matrix) {
        if (!visible) return;
        try {
            (pressed ? selectedSprite : sprite).draw(matrix);
        } catch (OpenGLException e) {
            // A GL failure is only printed, and that frame shows no button.
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleEvent(MotionEvent event) {
        // A hidden or disabled button is never inside. With surfaceHeight 1920, a touch at y 1700
        // becomes 220, which is 28 from a centre of 192 and so inside if halfHeight is at least
        // 28.
        boolean inside = visible && enabled
                && Math.abs(event.getX() - centerX) <= halfWidth
                && Math.abs(surfaceHeight - event.getY() - centerY) <= halfHeight;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The press starts only on a down inside the box, and returning true stops
                // GuiManager from offering the touch to later elements.
                pressed = inside;
                return inside;
            case MotionEvent.ACTION_MOVE:
                // Moves keep claiming the gesture while pressed, and pressed is not rechecked, so
                // the selected image stays on even when the finger drifts off.
                return pressed;
            case MotionEvent.ACTION_UP:
                boolean wasPressed = pressed;
                pressed = false;
                // The message fires only if the finger lifts still inside the box. Returning
                // wasPressed still consumes an up that lands outside after a press.
                if (wasPressed && inside) notifyAll(0, 0, "");
                return wasPressed;
            // A cancelled gesture ends the press without sending the message.
            case MotionEvent.ACTION_CANCEL:
                wasPressed = pressed;
                pressed = false;
                return wasPressed;
            default:
                return false;
        }
    }
}
