/*
 * Builds and drives an OpenGL overlay for a panorama capture screen. init places a background
 * strip, done/undo/cancel buttons and two tip labels in a GuiManager, and draw and handleEvent
 * pass straight through to it. Clicks become numbered messages to subscribers (1 for done, 2 for
 * undo) or RenderCallback calls. Visibility switches between a tip state, picked by a camera mode
 * stored in SharedPreferences, and a capture state entered on the first photo.
 * setTextureCameraPreview and setLightCycleView must be called before init, since init and the
 * click handlers read them.
 */
package com.google.android.apps.lightcycle.panorama;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.apps.lightcycle.camera.TextureCameraPreview;
import com.google.android.apps.lightcycle.opengl.Shader;
import com.google.android.apps.lightcycle.panorama.ui.ColorButton;
import com.google.android.apps.lightcycle.panorama.ui.TextButton;
import com.google.android.apps.lightcycle.sensor.DeviceOrientationDetector;
import com.google.android.apps.lightcycle.util.Callback;
import com.google.googlepano.R;

public class RenderedGui extends MessageSender {

    public final static int CAMERAMODE_PANO = 0;
    public final static int CAMERAMODE_HOR = 1;

    /**
     * Optional listener; each use checks it for null first, so leaving it unset is allowed.
     */
    private RenderCallback callback;

    public interface RenderCallback {
        void onInitCallback();
        void onDoneBtnVisible(boolean visible);
        void onUndoBtnVisible(boolean visible);
        void onUndoBtnStatus(boolean enable);

        /**
         * Receives true when the view reports at least one photo taken.
         */
        void onCancelBtnClicked(boolean hasPhotos);
    }

    private Button doneButton = null;
    private boolean enabledUndoButton = true;
    private GuiManager guiManager = new GuiManager();

    /**
     * Gates whether the built-in done button appears in capture state; setDoneButtonVisible only
     * informs the callback and never touches it.
     */
    private boolean showOwnDoneButton = true;
    private boolean showOwnUndoButton = true;
    private Button undoButton = null;
    private TextureCameraPreview textureCameraPreview = null;
    private LightCycleView mainView = null;

    /**
     * Message id 1 means done to subscribers; id 2 is used for undo.
     */
    private void notifyDone() {
        notifyAll(1, 0, "");
    }

    public void draw(float[] matrix) {
        guiManager.draw(matrix);
    }

    public void setTextureCameraPreview(TextureCameraPreview preview){
        this.textureCameraPreview = preview;
    }

    public void setLightCycleView(LightCycleView view){
        this.mainView = view;
    }

    public boolean handleEvent(MotionEvent event) {

        return guiManager.handleEvent(event);
    }

    Context context;
    Button btn_cancel;
    Shader shader;
    int uiWidth, uiHeight;
    private DeviceOrientationDetector orientationDetector;

    private ColorButton colorbutton;
    private TextButton tip1textbutton;
    private TextButton tip2textbutton;
    public void init(Context context, Shader shader, int uiWidth, int uiHeight, DeviceOrientationDetector orientationDetector) {
        // Zero sizes return before any field is set, which avoids dividing by zero in the aspect
        // ratio and in addButton's scale.
        if (uiWidth == 0 || uiHeight == 0) return;

        this.context = context;
        this.shader = shader;
        this.uiHeight = uiHeight;
        this.uiWidth = uiWidth;
        this.orientationDetector = orientationDetector;

        if(callback != null){
            callback.onInitCallback();
        }

        // Only the bounds of the done bitmap are decoded, to size the background strip at twice
        // its height.
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_done, opts);

        //draw a color rectangle background
        colorbutton = new ColorButton(orientationDetector);
        colorbutton.init(context,  Color.rgb(0xE0, 0xE0, 0xE0), new PointF(0, 0), 1.0f, shader, this.uiWidth, this.uiHeight, this.uiWidth, opts.outHeight*2);
        colorbutton.setVisible(false);
        colorbutton.setPosition(new PointF(0, 1/16f));
        guiManager.addElement(colorbutton);


        // Relative button width, e.g. 1080x1920 gives aspect 0.5625 and size 0.05625, so addButton
        // scales each bitmap to about 60.75 px wide.
        float aspectRatio = (float) uiWidth / uiHeight;
        float size = 0.1f * aspectRatio;


        this.doneButton = addButton(new PointF(1 - 0.125f, 1 / 16f), size, R.drawable.btn_done, R.drawable.btn_done_sel);
        doneButton.setVisible(false);
        // The done button hides itself before notifying, so it stays hidden afterwards.
        doneButton.subscribe(new MessageSubscriber() {
            @Override
            public void message(int messageId, float fValue, String sValue) {
                doneButton.setVisible(false);
                notifyDone();
            }
        });

        this.undoButton = addButton(new PointF(1 / 8f, 1 / 16f), size, R.drawable.btn_undo, R.drawable.btn_undo_sel);
        undoButton.setVisible(false);
        undoButton.subscribe(new MessageSubscriber() {
            @Override
            public void message(int messageId, float fValue, String sValue) {
                // The photo count is read before subscribers hear of the undo; with one photo the
                // UI goes back to the tip state.
                if(mainView.getTotalPhotos() == 1){
                    changeUIStatus(false);
                }
                notifyUndo();
            }
        });

        // Cancel is the only control visible from the start.
        this.btn_cancel = addButton(new PointF(0.1f, 0.93f), size, R.drawable.btn_cancel, R.drawable.btn_cancel_sel);
        btn_cancel.setVisible(true);
        btn_cancel.subscribe(new MessageSubscriber() {
            @Override
            public void message(int messageId, float fValue, String sValue) {
                if (callback != null) {
                    callback.onCancelBtnClicked(mainView.getTotalPhotos() > 0);
                }
            }
        });

        // Tip labels span 80% of the UI width and are 75 dp tall.
        int btn_width = (int)(uiWidth * 0.8);
        int btn_height = dip2px(context, 75);

        String tip1str = context.getResources().getString(R.string.renderedgui_pano_one_center);
        tip1textbutton = new TextButton(orientationDetector);
        tip1textbutton.init(context, tip1str, new PointF(0, 0), 1.0f, shader, uiWidth, uiHeight, btn_width, btn_height);
        tip1textbutton.setPosition(new PointF(0.87f, 0.2f));
        tip1textbutton.setVisible(false);
        guiManager.addElement(tip1textbutton);

        String tip2str = context.getResources().getString(R.string.renderedgui_pano_two_center);
        tip2textbutton = new TextButton(orientationDetector);
        tip2textbutton.init(context, tip2str, new PointF(0, 0), 1.0f, shader, uiWidth, uiHeight, btn_width, btn_height);
        tip2textbutton.setPosition(new PointF(0.87f, 0.2f));
        tip2textbutton.setVisible(false);
        guiManager.addElement(tip2textbutton);

        // Sets the first tip visibility; it needs the buttons created above, so it must stay after
        // them.
        changeCameraMode();

        // The first-photo hook is installed only if both the preview and the view were set before
        // init.
        if (textureCameraPreview != null && mainView != null) {
            //拍第一张照片后显示完成/撤销按钮
            textureCameraPreview.settakePhotoCallbackHandler(new Callback<SurfaceTexture>() {
                @Override
                public void onCallback(SurfaceTexture surface) {
                    Log.e("takePhoto", "RenderedGUI takePhoto" + mainView.getTotalPhotos());
                    // Only the first photo switches to capture state; later photos leave the
                    // visibility as it is.
                    if (mainView.getTotalPhotos() == 1) {
                        changeUIStatus(true);
                    }
                }
            });
        }
    }

    //将dp转化为px
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest, e.g. 75 dp at density 2.75 gives 206.25 + 0.5, truncated
        // to 206.
        return (int) (dpValue* scale+ 0.5f);
    }

    public void setCallback(RenderCallback callback) {
        this.callback = callback;
    }

    void changeCameraMode(){
        doneButton.setVisible(false);
        undoButton.setVisible(false);
        colorbutton.setVisible(false);

        // Mode values other than the two constants leave both tips as they were, which after init
        // means hidden.
        int mode = getCameraMode(context);
        if(CAMERAMODE_HOR == mode){
            tip1textbutton.setVisible(true);
            tip2textbutton.setVisible(false);
        }else if(CAMERAMODE_PANO == mode){
            tip1textbutton.setVisible(false);
            tip2textbutton.setVisible(true);
        }
    }

    /**
     * True enters capture state; false falls back to the tip state for the saved mode.
     */
    void changeUIStatus(boolean isTake){
        if(isTake){
            tip1textbutton.setVisible(false);
            tip2textbutton.setVisible(false);
            doneButton.setVisible(showOwnDoneButton);
            undoButton.setVisible(showOwnUndoButton);
            colorbutton.setVisible(true);
        }else{
            changeCameraMode();
        }
    }

    Button addButton(PointF position, float relativeWidth, int resourceId, int sel_resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, opts);

        // Maps bitmap width to the requested fraction of UI width, e.g. a 120 px bitmap at 60.75
        // px target gives scale about 0.506.
        float scale = (uiWidth * relativeWidth) / opts.outWidth;

        // A negative y means place it automatically: half the scaled height as a fraction of UI
        // width; the caller's PointF is changed.
        if (position.y < 0)
            position.y = opts.outHeight * scale / uiWidth / 2;
        Button button = new Button(orientationDetector);
        button.init(context, resourceId, sel_resId, position, scale, shader, uiWidth, uiHeight);
        guiManager.addElement(button);
        return button;
    }

    /**
     * Saved synchronously with commit; the on-screen tips change only on the next changeCameraMode
     * call.
     */
    public void setCamerMode(int mode){
        SharedPreferences preferences = context.getSharedPreferences("detu_sharePreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("cameraMode", mode);
        editor.commit();
    }

    public static int getCameraMode(Context context){
        SharedPreferences preferences = context.getSharedPreferences("detu_sharePreference", Context.MODE_PRIVATE);
        // Defaults to CAMERAMODE_HOR, so on first use tip1 is shown.
        return preferences.getInt("cameraMode", RenderedGui.CAMERAMODE_HOR);
    }

    public void notifyUndo() {
        notifyAll(2, 0, "");
    }



    /**
     * Only forwards to the callback; the built-in done button is left alone.
     */
    public void setDoneButtonVisible(boolean visible){
        if (callback != null) {
            callback.onDoneBtnVisible(visible);
        }
    }

    public void setShowOwnDoneButton(boolean showOwnDoneButton) {
        this.showOwnDoneButton = showOwnDoneButton;
        // This only hides; turning it back on shows nothing until the next capture state.
        if(doneButton != null && !showOwnDoneButton){
            doneButton.setVisible(false);
        }
    }

    public void setShowOwnUndoButton(boolean showOwnUndoButton) {
        this.showOwnUndoButton = showOwnUndoButton;
        if (undoButton != null&&!showOwnUndoButton ) {
            undoButton.setVisible(false);
        }
    }

    public void setUndoButtonEnabled(boolean enabled) {
        // Unchanged values are ignored, so the callback fires only on real changes; the starting
        // state is enabled.
        if (enabledUndoButton != enabled) {
            enabledUndoButton = enabled;
            if (undoButton != null) {
                undoButton.setEnabled(enabledUndoButton);
            }
            if (callback != null) {
                //to change undo button status with callback
                callback.onUndoBtnStatus(enabled);
            }
        }
    }

    /**
     * Only forwards to the callback; the built-in undo button is left alone.
     */
    public void setUndoButtonVisible(boolean visible){
        if (callback != null) {
            callback.onUndoBtnVisible(visible);
        }
    }
}
