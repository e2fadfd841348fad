/*
 * Drives RenderedGui under Robolectric with a real LightCycleView and a camera preview whose photo
 * callback the test fires by hand. Every callback and subscriber message is appended to seen, and
 * the tests compare that list after taps, so its order records what the GUI did. Button visibility
 * is read through reflection on private fields.
 */
package com.google.android.apps.lightcycle.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;

import com.google.android.apps.lightcycle.camera.TextureCameraPreview;
import com.google.android.apps.lightcycle.opengl.Shader;
import com.google.android.apps.lightcycle.panorama.ui.TextButton;
import com.google.android.apps.lightcycle.sensor.DeviceOrientationDetector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderedGuiTest {
    /**
     * A portrait screen size; tap scales its fractions by these.
     */
    private static final int W = 1080, H = 1920;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> seen = new ArrayList<>();
    private final RenderedGui gui = new RenderedGui();
    private final Camera camera = new Camera();
    private LightCycleView view;

    static class Camera extends TextureCameraPreview {
        void photoTaken() {
            // Fires the callback stored in the preview, as a finished photo would.
            takePhotoCallback.onCallback(null);
        }
    }

    @Before
    public void setUp() {
        view = new LightCycleView(context);
        gui.setTextureCameraPreview(camera);
        gui.setLightCycleView(view);
        gui.subscribe((id, f, s) -> seen.add("message " + id));
        gui.setCallback(new RenderedGui.RenderCallback() {
            @Override public void onInitCallback() { seen.add("init"); }
            @Override public void onDoneBtnVisible(boolean visible) { }
            @Override public void onUndoBtnVisible(boolean visible) { }
            @Override public void onUndoBtnStatus(boolean enable) { seen.add("undo enabled " + enable); }
            @Override public void onCancelBtnClicked(boolean hasPhotos) { seen.add("cancel " + hasPhotos); }
        });
    }

    private void init() {
        gui.init(context, new Shader(), W, H, new DeviceOrientationDetector());
    }

    /** Taps the centre of a button placed at (x, y), fractions of the UI with y from the bottom. */
    private boolean tap(float x, float y) {
        // Flips y: for y = 1/16 the touch lands at 1920 - 120 = 1800 px from the top.
        float px = x * W, py = H - y * H;
        // Only the down event's result is returned; the up event, 10 ms later, follows so the GUI
        // sees a whole tap.
        boolean down = gui.handleEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
        gui.handleEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, px, py, 0));
        return down;
    }

    private boolean tipShown(String name) throws Exception {
        Field tip = RenderedGui.class.getDeclaredField(name);
        tip.setAccessible(true);
        Field visible = TextButton.class.getDeclaredField("mVisible");
        visible.setAccessible(true);
        return visible.getBoolean(tip.get(gui));
    }

    @Test
    public void initNeedsASizeThenDraws() {
        // A zero width makes init do nothing observable, not even the init callback.
        gui.init(context, new Shader(), 0, H, new DeviceOrientationDetector());
        assertTrue(seen.isEmpty());
        init();
        gui.draw(new float[16]);
        assertEquals("[init]", seen.toString());
    }

    @Test
    public void tapsReachSubscribersAndCallback() {
        init();
        assertFalse(tap(1 - 0.125f, 1 / 16f)); // done hidden before the first photo
        // The cancel button near the top left; with no photos it reports cancel false.
        tap(0.1f, 0.93f);
        // Set before the callback fires, as a view holding one photo.
        view.totalPhotos = 1;
        camera.photoTaken();
        // Done sends subscriber message 1; undo at the bottom left sends message 2 further on.
        assertTrue(tap(1 - 0.125f, 1 / 16f));
        assertFalse(tap(1 - 0.125f, 1 / 16f)); // done hides itself once pressed
        camera.photoTaken();
        tap(1 / 8f, 1 / 16f);
        tap(0.1f, 0.93f);
        gui.setUndoButtonEnabled(false);
        // A disabled undo ignores taps; the callback has already been told of the change.
        assertFalse(tap(1 / 8f, 1 / 16f));
        assertEquals("[init, cancel false, message 1, message 2, cancel true, undo enabled false]", seen.toString());

        camera.photoTaken();
        gui.setShowOwnDoneButton(false);
        // With its own done button turned off, the GUI no longer takes a tap there even after a
        // photo.
        assertFalse(tap(1 - 0.125f, 1 / 16f));

        // the only photo undone and own undo hidden too: the next first photo shows neither button
        gui.setUndoButtonEnabled(true);
        tap(1 / 8f, 1 / 16f);
        gui.setShowOwnUndoButton(false);
        camera.photoTaken();
        assertFalse(tap(1 - 0.125f, 1 / 16f));
        assertFalse(tap(1 / 8f, 1 / 16f));
        assertTrue(seen.toString().endsWith("undo enabled false, undo enabled true, message 2]"));
    }

    @Test
    public void cameraModeChoosesTheTip() throws Exception {
        init();
        // A fresh app reports the horizontal mode, whose tip is tip1.
        assertEquals(RenderedGui.CAMERAMODE_HOR, RenderedGui.getCameraMode(context));
        assertTrue(tipShown("tip1textbutton"));
        assertFalse(tipShown("tip2textbutton"));

        gui.setCamerMode(RenderedGui.CAMERAMODE_PANO);
        view.totalPhotos = 1;
        camera.photoTaken();
        // A photo hides both tips.
        assertFalse(tipShown("tip1textbutton") || tipShown("tip2textbutton"));
        tap(1 / 8f, 1 / 16f); // undoing the only photo brings the tip of the new mode back
        assertFalse(tipShown("tip1textbutton"));
        assertTrue(tipShown("tip2textbutton"));
    }
}
