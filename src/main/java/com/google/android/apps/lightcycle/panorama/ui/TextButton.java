/*
 * Renders a text string into a bitmap and turns it into a device-oriented OpenGL sprite that the
 * GUI manager draws each frame. init must run before draw or setPosition, because it creates
 * mSprite. It stores the surface and text sizes, builds the bitmap through createTextBitmap, hands
 * it to the sprite, recycles it and attaches the shader. setVisible turns drawing on or off.
 */
package com.google.android.apps.lightcycle.panorama.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.google.android.apps.lightcycle.Constants;
import com.google.android.apps.lightcycle.opengl.DeviceOrientedSprite;
import com.google.android.apps.lightcycle.opengl.OpenGLException;
import com.google.android.apps.lightcycle.opengl.Shader;
import com.google.android.apps.lightcycle.panorama.GuiManager;
import com.google.android.apps.lightcycle.panorama.MessageSender;
import com.google.android.apps.lightcycle.sensor.DeviceOrientationDetector;

/**
 * @brief The class of a TextButton
 */
public class TextButton extends MessageSender implements GuiManager.GuiElement {
    private DeviceOrientedSprite mSprite;
    private Context mContext;
    private boolean mVisible = true;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private DeviceOrientationDetector mOrientationDetector;
    //文本信息的宽／高
    private int textWidth = 0;
    private int textHeight = 0;

    //构告函数
    public TextButton(DeviceOrientationDetector orientationDetector) {
        mOrientationDetector = orientationDetector;
    }

    /* (非 Javadoc)
     * @see com.google.android.apps.lightcycle.panorama.GuiManager.GuiElement#draw(float[])
     */
    public void draw(float[] matrix) {
        if (mVisible) {
            try {
            	// Sprite draw failures are printed and swallowed, so the caller's frame continues.
            	mSprite.draw(matrix);
            } catch (OpenGLException e) {
                e.printStackTrace();
            }
        }
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /**
     * Centres the sprite on the given coordinates, passed as-is with the surface size; mSprite is
     * null until init has run.
     */
    public void setPosition(PointF textPosition) {
    	mSprite.setPositionsCentered(
                textPosition.x, textPosition.y,
                mSurfaceWidth, mSurfaceHeight);
    }
    
    /* (非 Javadoc)
     * @see com.google.android.apps.lightcycle.panorama.GuiManager.GuiElement#handleEvent(android.view.MotionEvent)
     */
    public boolean handleEvent(MotionEvent event) {
        // Always returns false, so this element never reports a touch as handled.
        return false;
    }

    public void init(Context context, String text, PointF pt, float baseSize, Shader shader, int surWidth, int surHeight,int textWidth,int textHeight) {
    	//若宽高比不为1:1则按照比例调整大小，高大于宽调整大小
    	float size = surWidth < surHeight ? baseSize * ((float) surHeight / surWidth) : baseSize;
        // Must be set before createTextBitmap runs, since that method reads the display density
        // from mContext.
        mContext = context;
        this.mSurfaceWidth = surWidth;
        this.mSurfaceHeight = surHeight;
        this.textWidth = textWidth;
        this.textHeight = textHeight;

        //Create an OpenGL sprite that will be drawn on a Surface View
        mSprite = new DeviceOrientedSprite(mOrientationDetector);
        Bitmap bitmap = createTextBitmap(text);

        mSprite.init2D(bitmap, -1.0f ,size);
        bitmap.recycle();
        mSprite.setShader(shader);
    }

    private Bitmap createTextBitmap(String text) {
        //Font size of 18dp in pixels
        int actualFontSize = (int)((18 * mContext.getResources().getDisplayMetrics().density) + 0.5f);
        //Create the bitmap for the control text
        Bitmap textBitmap = Bitmap.createBitmap(textWidth, textHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        canvas.drawBitmap(textBitmap, //Bitmap
                        0f,   //Left
                        0f,   //Top
                        null); //Paint

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        
        paint.setTextSize(actualFontSize);
        // WHITE components are scaled from 0..1 to 0..255 and truncated, so 1.0 gives 255.
        paint.setARGB(
                (int)(Constants.WHITE[0] * 255),
                (int)(Constants.WHITE[1] * 255),
                (int)(Constants.WHITE[2] * 255),
                (int)(Constants.WHITE[3] * 255));
        // Wraps the text to the bitmap width minus 8 pixels and centres each line, with normal
        // line spacing and no font padding.
        StaticLayout textLayout = new StaticLayout(text, paint, textBitmap.getWidth() - 8,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        // Moves the origin 6 px right and 40 px down before drawing; any text past textHeight
        // falls outside the bitmap and is clipped.
        canvas.translate(6.0F, 40.0F);
        textLayout.draw(canvas);
        return textBitmap;
    }
}
