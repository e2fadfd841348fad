package com.google.android.apps.lightcycle.panorama.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.google.android.apps.lightcycle.opengl.DeviceOrientedSprite;
import com.google.android.apps.lightcycle.opengl.OpenGLException;
import com.google.android.apps.lightcycle.opengl.Shader;
import com.google.android.apps.lightcycle.panorama.GuiManager;
import com.google.android.apps.lightcycle.panorama.MessageSender;
import com.google.android.apps.lightcycle.sensor.DeviceOrientationDetector;

/**
 * @brief The class of a ColorButton
 */
public class ColorButton extends MessageSender implements GuiManager.GuiElement {

    private DeviceOrientedSprite mSprite;
    private Context mContext;
    private boolean mVisible = true;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private DeviceOrientationDetector mOrientationDetector;
    private int btnWidth = 0;
    private int btnHeight = 0;

    //构告函数
    public ColorButton(DeviceOrientationDetector orientationDetector) {
        mOrientationDetector = orientationDetector;
    }

    @Override
    public void draw(float[] matrix) {
        // Drawing is skipped while hidden; an OpenGL failure is only printed, so one frame without
        // the button does not stop the render loop.
        if (mVisible) {
            try {
                mSprite.draw(matrix);
            } catch (OpenGLException e) {
                e.printStackTrace();
            }
        }
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    @Override
    public boolean handleEvent(MotionEvent event) {
        return false;
    }

    /**
     * 初始化。
     *
     * @param context
     * @param color     按钮的颜色
     * @param btnPosition
     * @param baseSize
     * @param shader
     * @param surWidth
     * @param surHeight
     * @param btnWidth
     * @param btnHeight
     */
    public void init(Context context, int color, PointF btnPosition, float baseSize, Shader shader,
                     int surWidth, int surHeight, int btnWidth, int btnHeight) {
        //若宽高比不为1:1则按照比例调整大小，高大于宽调整大小
        float size = surWidth < surHeight ? baseSize * ((float) surHeight / surWidth) : baseSize;
        mContext = context;
        this.mSurfaceWidth = surWidth;
        this.mSurfaceHeight = surHeight;
        this.btnWidth = btnWidth;
        this.btnHeight = btnHeight;
        //Create an OpenGL sprite that will be drawn on a Surface View
        mSprite = new DeviceOrientedSprite(mOrientationDetector);
        Bitmap bitmap = createColorBitmap(color);
        // The bitmap is recycled right after init2D, so init2D must have finished reading its
        // pixels; it must not be kept or redrawn afterwards.
        mSprite.init2D(bitmap, -1.0f, size);
        bitmap.recycle();
        mSprite.setShader(shader);
    }

    /**
     * Reads btnWidth and btnHeight, so it must run after init stores them; a zero or negative size
     * makes Bitmap.createBitmap throw.
     */
    private Bitmap createColorBitmap(int color) {
        //Create the bitmap for the button, filled with the given color
        Bitmap colorBitmap = Bitmap.createBitmap(btnWidth, btnHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(colorBitmap);
        canvas.drawBitmap(colorBitmap, //Bitmap
                0f,   //Left
                0f,   //Top
                null); //Paint

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Rect rect = new Rect(0, 0, btnWidth, btnHeight);
        canvas.drawRect(rect, paint);

        // drawColor fills the whole bitmap with the given color, covering the rectangle drawn just
        // before.
        canvas.drawColor(color);

        return colorBitmap;
    }

    /**
     * Only the y of btnPosition is used, as a fraction of the surface height; x is always the
     * surface centre. Needs init to have run first, or mSprite is null.
     */
    public void setPosition(PointF btnPosition) {
        PointF anchor = new PointF(0.0f, 0.0f);
        PointF point = new PointF(mSurfaceWidth / 2, mSurfaceHeight * btnPosition.y);
        mSprite.setPositions(anchor, point, mSurfaceWidth, mSurfaceHeight);
    }
}
