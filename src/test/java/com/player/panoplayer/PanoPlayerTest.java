/*
 * Plays each kind of panorama source through PanoPlayer inside Robolectric and checks the chosen
 * plugin, model, events and view parameters. PlayerTestSupport, made fresh for each test, owns the
 * player, activity, hot layout and event list, and gives play, frame, idle, await, touch and drag
 * helpers plus generated image files and XML builders. Images and XML URLs finish loading off the
 * test thread, so those tests await an event before drawing. Video tests record plugin statuses
 * and errors through a listener in the order reported.
 */
package com.player.panoplayer;

import static com.player.panoplayer.PlayerTestSupport.MISSING;
import static com.player.panoplayer.PlayerTestSupport.doc;
import static com.player.panoplayer.PlayerTestSupport.hotspot;
import static com.player.panoplayer.PlayerTestSupport.scene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaFormat;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.player.data.panoramas.Hotspot;
import com.player.panoplayer.event.VrEventObject;
import com.player.panoplayer.plugin.SpherePlugin;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.panoplayer.plugin.WVideoPlugin;
import com.player.render.EquirectMesh;
import com.player.render.FisheyeMesh;
import com.player.render.SphereModel;
import com.player.util.ResourceUtil;
import com.player.util.ViewMode;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSensor;

/**
 * Native graphics mode backs Bitmaps with real pixel data, and the GL build shadow comes from the
 * support class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTestSupport.ShadowGLBuild.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoPlayerTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own player and event list.
     */
    final PlayerTestSupport t = new PlayerTestSupport();
    static final double PI = Math.PI;

    @Test
    public void stillSphereImageLoadsTexturesAndDraws() throws Exception {
        String url = PlayerTestSupport.image(64, 32, Color.BLUE);
        PanoPlayerUrl playerUrl = new PanoPlayerUrl();
        playerUrl.SetSphereUrlImage(url, PlayerTestSupport.image(16, 8, Color.GRAY));
        t.player.Play(playerUrl);
        // The texture loads asynchronously, so the test waits for loaded before drawing.
        t.await(() -> t.events.contains("loaded"));
        t.frame();

        // A URL set without XML still yields a scene named pano1.
        assertEquals(Arrays.asList("loading", "enter pano1", "loaded"), t.events);
        assertTrue(t.player.getCurPlugin() instanceof SpherePlugin);
        assertTrue(t.player.model instanceof EquirectMesh);
        assertTrue(((EquirectMesh) t.player.model).texture.bind());
        assertTrue(t.player.model.getProgram() != 0);
        assertEquals(64, t.player.getCurrentPanoramaData().image.width);
        assertNotNull(t.player.model.getProjectionMatrix());
    }

    @Test
    public void cubeSphere4AndWideAngleImagesLoad() throws Exception {
        File dir = Files.createTempDirectory("parts").toFile();
        // Cube faces use f, b, l, r, u and d, and sphere4 uses 0 to 3; the files match the %s
        // pattern in the url.
        for (String part : "f b l r u d 0 1 2 3".split(" ")) {
            PlayerTestSupport.image(new File(dir, part + ".png"), 16, 16, Color.GREEN);
        }
        String parts = "file://" + dir + "/%s.png", preview = PlayerTestSupport.image(16, 8, Color.GRAY);
        String[] images = {"<image type=\"cube\" url=\"" + parts + "\"/>",
                "<image type=\"sphere4\" device=\"4001\" url=\"" + parts + "\"/>",
                "<image type=\"wangle\" url=\"" + preview + "\"/>"};
        for (String image : images) {
            // Cleared each round so await waits for this image's loaded, not an earlier one.
            t.events.clear();
            t.play(doc("a", "<scene name=\"a\"><preview url=\"" + preview + "\"/>" + image + "</scene>"));
            t.await(() -> t.events.contains("loaded"));
            t.frame();
            assertTrue(image, t.player.model.getProgram() != 0);
        }
        // Only the last image, the wide-angle one, has its model type checked.
        assertTrue(t.player.model instanceof SphereModel);
    }

    @Test
    public void the360TemplatesShowAFixedFisheyeView() throws Exception {
        PanoPlayerUrl url = new PanoPlayerUrl();
        // An empty temporary file is enough to select the video plugin; idle runs the posted work
        // before the frame.
        url.Set360VideoUrl("file://" + File.createTempFile("live", ".mp4").getAbsolutePath());
        t.player.Play(url);
        t.idle();
        t.frame();
        assertTrue(t.player.getCurPlugin() instanceof VideoPlugin);
        assertEquals(ViewMode.VIEWMODE_FISHEYE, t.player.getPlayer_viewmodel());

        t.events.clear();
        url.Set360ImageUrl(PlayerTestSupport.image(64, 64, Color.BLUE));
        t.player.Play(url);
        t.await(() -> t.events.contains("loaded"));
        t.frame();
        assertTrue(t.player.model instanceof FisheyeMesh);
        // The fixed view is pitch 0 and yaw 1.5 pi.
        assertEquals(0, t.player.model.pitch, 1e-6);
        assertEquals(PI * 1.5, t.player.model.yaw, 1e-5);
    }

    @Test
    public void videoPlaysThroughTheStandInAndReportsItsStates() throws Exception {
        List<String> video = new ArrayList<>();
        t.player.setVideoPluginListener(new IPanoPlayerVideoPluginListener() {
            public void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus s) { video.add(s.name()); }
            public void PluginVideoOnError(PanoPlayer.PanoPlayerErrorStatus e) { video.add(e.name()); }
        });
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.SetVideoUrlImage("file://" + File.createTempFile("live", ".mp4").getAbsolutePath(), "");
        t.player.Play(url);
        t.idle();
        t.frame();
        VideoPlugin plugin = (VideoPlugin) t.player.getCurPlugin();
        // Pausing is reported as VIDEO_STATUS_PAUSE in the list checked below.
        plugin.pause();
        // another video panorama on the same plugin releases the first player
        plugin.SetPanoData(t.player.getCurrentPanoramaData());
        t.idle();

        // The first player goes prepared, playing, paused; giving the plugin another panorama
        // unprepares it before the new one prepares and plays.
        assertEquals(Arrays.asList("VIDEO_STATUS_PREPARED", "VIDEO_STATUS_PLAYING", "VIDEO_STATUS_PAUSE",
                "VIDEO_STATUS_UNPREPARED", "VIDEO_STATUS_PREPARED", "VIDEO_STATUS_PLAYING"), video);
        assertTrue(t.events.contains("loaded"));
        assertTrue(t.player.model instanceof EquirectMesh);

        video.clear();
        url.SetVideoUrlImage("file:///nothing/here.mp4", "");
        t.player.Play(url);
        t.idle();
        // A missing file unprepares and then reports ERRORSTATUS_NERWORK.
        assertEquals(Arrays.asList("VIDEO_STATUS_UNPREPARED", "ERRORSTATUS_NERWORK"), video);
    }

    @Test
    public void wideVideoPlaysOnTheWideAngleModel() throws Exception {
        List<String> video = new ArrayList<>();
        t.player.setVideoPluginListener(new IPanoPlayerVideoPluginListener() {
            public void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus s) { video.add(s.name()); }
            public void PluginVideoOnError(PanoPlayer.PanoPlayerErrorStatus e) { video.add(e.name()); }
        });
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.SetWVideoUrl("file://" + File.createTempFile("wide", ".mp4").getAbsolutePath());
        t.player.Play(url);
        // No idle or await: the wide video has loaded after a single frame.
        t.frame();
        assertTrue(t.events.contains("loaded"));
        assertTrue(t.player.getCurPlugin() instanceof WVideoPlugin);
        assertTrue(t.player.model instanceof SphereModel);

        video.clear();
        t.player.getCurPlugin().SetPanoData(t.player.getCurrentPanoramaData());
        // Setting new data first reports VIDEO_STATUS_UNPREPARED.
        assertEquals("VIDEO_STATUS_UNPREPARED", video.get(0));
    }

    @Test
    public void detuVrXmlIsPlayedFromTextAndFromUrl() throws Exception {
        // doc's first argument names the scene entered, here the second of two.
        String xml = doc("pano2", scene("pano1", "sphere", MISSING, ""), scene("pano2", "cube", MISSING, ""));
        t.play(xml);
        assertEquals(Arrays.asList("loading", "enter pano2"), t.events);

        File file = File.createTempFile("scenes", ".xml");
        try (FileWriter out = new FileWriter(file)) {
            out.write(doc("pano1", scene("pano1", "sphere", MISSING, "")));
        }
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setXmlUrl("file://" + file.getAbsolutePath());
        t.player.Play(url);
        t.await(() -> t.events.contains("enter pano1"));
        assertTrue(t.player.getCurPlugin() instanceof SpherePlugin);

        url.setXmlUrl("file:///nothing/scenes.xml");
        t.player.Play(url);
        // The list keeps the earlier events, so the error is checked by position.
        t.await(() -> t.events.size() > 4);
        assertEquals("error PANO_SETTING_DATA_IS_EMPTY", t.events.get(4));
    }

    @Test
    public void dragPinchGyroAndViewModesMoveTheView() {
        t.play(doc("pano1", scene("pano1", "sphere", MISSING, "")));
        t.frame();
        // A sphere scene starts at yaw pi.
        assertEquals(PI, t.player.model.yaw, 1e-5);

        // One drag of 100 px turns yaw by 0.3; two touches spreading from 100 to 150 px apart
        // narrow the fov from 65 by 10.
        t.drag(100, 0);
        t.touch(MotionEvent.ACTION_MOVE, 0, 0, 100, 0);
        t.touch(MotionEvent.ACTION_MOVE, 0, 0, 150, 0);
        t.frame();
        assertEquals(PI + 0.3, t.player.model.yaw, 1e-5);
        assertEquals(65 - 10, t.player.model.fov, 1e-5);

        PointF[] pressed = new PointF[1];
        t.player.setEventListener((x, y) -> pressed[0] = new PointF(x, y));
        t.touch(MotionEvent.ACTION_DOWN, 120, 80);
        // The press is held a second on the main looper before it is released, and the listener
        // gets the pressed point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        t.touch(MotionEvent.ACTION_UP, 120, 80);
        assertEquals(new PointF(120, 80), pressed[0]);

        // the phone upright facing the horizon, then turned 30 degrees to the right
        SensorManager sensors = (SensorManager) t.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        t.player.setGyroEnable(true);
        // Half-angle sines and cosines of -15 and 45 degrees build the rotation quaternion in x,
        // y, z, w order.
        double s1 = Math.sin(Math.toRadians(-15)), c1 = Math.cos(Math.toRadians(-15)), s2 = Math.sqrt(0.5);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setTimestamp(1).setValues(new float[] {(float) (c1 * s2), (float) (s1 * s2), (float) (s2 * s1), (float) (c1 * s2)}).build());
        t.frame();
        // Gyro turns the view 30 degrees on top of the drag's yaw, so yaw becomes pi + 0.3 minus
        // 30 degrees and pitch 0.
        assertEquals(PI + 0.3 - Math.toRadians(30), t.player.model.yaw, 1e-3);
        assertEquals(0, t.player.model.pitch, 1e-3);
        t.player.setGyroEnable(false);

        t.player.setViewMode(ViewMode.VIEWMODE_VR);
        t.frame();
        // VR mode draws two eyes, each with its own model matrix.
        assertNotNull(t.player.model.getLeftEyeModelMatrix());
        assertNotNull(t.player.model.getRightEyeModelMatrix());

        t.player.setViewMode(ViewMode.VIEWMODEL_LINEFLAT);
        t.drag(100, 0);
        t.frame();
        // In the flat mode a 100 px drag moves the picture by 0.25 and leaves yaw where the gyro
        // left it.
        assertEquals(0.25, t.player.model.flatOffsetX, 1e-5);
        assertEquals(PI + 0.3 - Math.toRadians(30), t.player.model.yaw, 1e-3);

        // a slow pinch, 2 px a move, still zooms the flat view
        for (int x = 100; x <= 106; x += 2) {
            t.touch(MotionEvent.ACTION_MOVE, 0, 0, x, 0);
        }
        t.frame();
        // Four moves of 2 px, from 100 to 106, give a flat scale of 1.04.
        assertEquals(1.04, t.player.model.flatScale, 1e-5);
    }

    @Test
    public void tweenedViewChangeReachesItsFiveTargets() {
        t.play(doc("pano1", scene("pano1", "sphere", MISSING, "")));
        // Arguments after the mode: fov 120, pitch 60 degrees, yaw 90 degrees, zOffset 1.5 and
        // zNear 0.05, matched by the checks below.
        t.player.setAnimationViewMode(ViewMode.VIEWMODE_LITTLEPLANET, 120, 60, 90, 1.5f, 0.05f);
        t.frame();
        assertTrue(t.player.model.animating);
        // 101 more frames are enough for the tween to finish and land on every target.
        for (int i = 0; i < 101; i++) {
            t.frame();
        }
        assertFalse(t.player.model.animating);
        assertEquals(120, t.player.model.fov, 1e-4);
        assertEquals(Math.toRadians(60), t.player.model.pitch, 1e-4);
        assertEquals(PI / 2, t.player.model.yaw, 1e-4);
        assertEquals(1.5, t.player.model.zOffset, 1e-5);
        assertEquals(0.05, t.player.model.zNear, 1e-5);
    }

    @Test
    public void linkHotspotSwitchesScene() {
        List<String> taps = new ArrayList<>();
        // Before gets the tapped hotspot, after gets the link target's scene name.
        t.player.setHotpotListener(new IPanoPlayerHotpotListener() {
            public void PanoPlayOnTapBeforeHotPot(Hotspot h) { taps.add("before " + h.name); }
            public void PanoPlayOnTapAfterHotPot(Hotspot h, String target) { taps.add("after " + target); }
        });
        // The hot layout must be in the activity so the hotspot views can be measured and laid
        // out.
        t.activity.setContentView(t.hotLayout);
        t.play(doc("pano1", scene("pano1", "sphere", MISSING, hotspot("0", "link", "pano2")),
                scene("pano2", "cube", MISSING, "")));
        // A scene with one hotspot gives the hot layout two children; the switch to a scene
        // without hotspots leaves none.
        assertEquals(2, t.hotLayout.getChildCount());
        t.frame();
        View root = t.activity.getWindow().getDecorView();
        // An 800 by 400 layout lets the hotspot be placed, which the visibility check needs.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 400);
        View hotspot = t.hotLayout.getChildAt(0);
        assertEquals(View.VISIBLE, hotspot.getVisibility());

        hotspot.findViewById(ResourceUtil.getId(t.activity, "clickhotview")).performClick();
        t.idle();
        // A link tap calls before, then after with the target, then switches to that scene.
        assertEquals(Arrays.asList("before h", "after pano2"), taps);
        assertEquals("pano2", t.player.getCurrentPanoramaData().name);
        assertEquals(0, t.hotLayout.getChildCount());
    }

    @Test
    public void gazeHeldOnAHotspotInVrFiresIt() {
        t.play(doc("pano1", scene("pano1", "sphere", MISSING, hotspot("0", "link", "pano2")),
                scene("pano2", "sphere", MISSING, "")));
        t.player.setViewMode(ViewMode.VIEWMODE_VR);
        t.frame();
        // three seconds of gaze pass before the next frame
        for (VrEventObject gaze : t.player.getTriggerDetector().vrEventObjectlist) {
            gaze.currenttime -= 3000;
        }
        t.frame();
        assertEquals("pano2", t.player.getCurrentPanoramaData().name);
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void linkPointTunnelSizesItsProgressBar() throws Exception {
        // At the ldpi density set above, the pixel sizes checked below hold.
        String tunnel = PlayerTestSupport.image(20, 60, Color.RED);
        t.play(doc("pano1", scene("pano1", "sphere", MISSING, "<hotspot name=\"l\" ath=\"0\" atv=\"0\" style=\"linkpoint\""
                + " stylearg='{\"tunnel\":\"" + tunnel + "\"}' eventtype=\"link\" eventarg='{\"target\":\"pano1\"}'/>")));
        View hotspot = t.hotLayout.getChildAt(0);
        ImageView image = hotspot.findViewById(ResourceUtil.getId(t.activity, "hottunnel"));
        t.await(() -> image.getDrawable() != null);
        // The tunnel image's 60 px height becomes the image view's height and its 20 px width the
        // progress bar's width.
        assertEquals(60, image.getLayoutParams().height);
        RelativeLayout.LayoutParams bar = (RelativeLayout.LayoutParams)
                hotspot.findViewById(ResourceUtil.getId(t.activity, "RprogressBar")).getLayoutParams();
        assertEquals(20, bar.width);
        assertEquals(14, bar.topMargin);
    }

    @Test
    public void mp3HotspotResumesAndPausesTheBackgroundMusic() throws Exception {
        String mp3 = "file://" + File.createTempFile("music", ".mp3").getAbsolutePath();
        String path = PlayerTestSupport.image(108, 54, Color.RED);
        // isautoplay is false, so the music is loaded but not playing until the hotspot is tapped.
        t.play(doc("pano1", scene("pano1", "sphere", MISSING,
                "<backgroundmusic url=\"" + mp3 + "\" volume=\"0.5\" isautoplay=\"false\"/><hotspot name=\"m\" ath=\"0\""
                + " atv=\"0\" style=\"default\" stylearg='{\"path\":\"" + path + "\",\"crop\":\"\"}' eventtype=\"mp3\"/>")));
        View hotspot = t.hotLayout.getChildAt(0), click = hotspot.findViewById(ResourceUtil.getId(t.activity, "clickhotview"));
        ImageView icon = hotspot.findViewById(ResourceUtil.getId(t.activity, "path"));
        t.await(() -> icon.getDrawable() != null);
        assertFalse(t.player.getBackmp3().isPlaying());
        click.performClick();
        // The first tap starts the music; a rewind and idle keep it playing; the second tap pauses
        // it.
        assertTrue(t.player.getBackmp3().isPlaying());
        t.player.getBackmp3().rewind();
        t.idle();
        assertTrue(t.player.getBackmp3().isPlaying());
        click.performClick();
        assertFalse(t.player.getBackmp3().isPlaying());
    }

    @Test
    public void screenShotIsTakenOnTheNextFrame() {
        t.play(doc("pano1", scene("pano1", "sphere", MISSING, "")));
        Bitmap[] shot = new Bitmap[1];
        t.player.getScreenShot(bitmap -> shot[0] = bitmap);
        t.frame();
        // The shot is the rendered surface, 800 by 400, taken after the next frame.
        assertEquals(800, shot[0].getWidth());
        assertEquals(400, shot[0].getHeight());
    }

    @Test
    @Config(shadows = PlayerTestSupport.ShadowCodecImage.class)
    public void recordingEncodesTheDrawnFramesToAFile() throws Exception {
        // One YUV 4:2:0 frame of 800 by 400: a full luma plane plus half as much chroma, 480000
        // bytes.
        int size = 800 * 400 * 3 / 2;
        // The registered AVC encoder copies each input buffer to its output, so two frames write
        // at least 2 × 480000 bytes.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(size, size, (in, out) -> out.put(in)));
        File file = File.createTempFile("record", ".mp4");
        t.play(doc("pano1", scene("pano1", "sphere", MISSING, "")));
        t.player.recordScreen(file.getPath(), "", "", 25, 0, true);
        t.frame();
        t.frame();
        t.player.recordrelease();
        assertTrue(file.length() >= 2 * size);
    }
}
