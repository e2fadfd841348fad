/*
 * Sets up one PanoPlayer on a Robolectric activity, with a PanoPlayerSurfaceView as its view and a
 * RelativeLayout for hotspot views, and records every listener callback as a string in events.
 * Tests drive it synchronously: play hands XML to the player, frame draws once with a null GL
 * handle, and both then idle the paused main looper so work posted to it runs before asserting.
 * Static helpers build scene XML and solid PNG files, and the two shadows answer GLES20 shader
 * builds and MediaCodec input images.
 */
package com.player.panoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.player.data.panoramas.PanoramaData;
import com.player.renderer.PanoPlayerSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

/** A player on an activity, with the GL calls the shader build needs answered as a driver would. */
class PlayerTestSupport {
    /**
     * Field initialisers run top to bottom, so the activity exists before the view, layout and
     * player that take it.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final PanoPlayerSurfaceView view = new PanoPlayerSurfaceView(activity);
    final RelativeLayout hotLayout = new RelativeLayout(activity);
    final PanoPlayer player = new PanoPlayer(view, activity, hotLayout);
    final List<String> events = new ArrayList<>();

    PlayerTestSupport() {
        // ImageLoader is a process-wide singleton that outlives each test instance, so it is
        // configured only the first time.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        }
        view.setRenderer(player);
        player.setListener(new IPanoPlayerListener() {
            public void PanoPlayOnLoading() { events.add("loading"); }
            public void PanoPlayOnEnter(PanoramaData data) { events.add("enter " + data.name); }
            public void PanoPlayOnLoaded() { events.add("loaded"); }
            public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode code) { events.add("error " + code); }
        });
        // Sizing the surface to 800 x 400 with no GL object gives the viewport the tests' screen
        // coordinates assume, such as the centre (400, 200).
        player.onSurfaceChanged(null, 800, 400);
    }

    void play(String xml) {
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setXmlContent(xml);
        player.Play(url);
        idle();
    }

    void idle() {
        // Robolectric's main looper is paused, so callbacks posted to it run only when it is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void frame() {
        // onDrawFrame is called directly with a null GL handle; the idle afterwards runs whatever
        // the frame posted.
        player.onDrawFrame(null);
        idle();
    }

    /** Sends a touch with one pointer per (x, y) pair to the player's view. */
    void touch(int action, float... xy) {
        // An odd trailing value is dropped by the integer division; pointer ids run from 0 to n -
        // 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0 and both precisions are 1; a multi-pointer move uses the
        // plain action with no pointer index, which is how the pinch in the rules test is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A one-finger drag by (dx, dy) from (100, 100). */
    void drag(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The first move repeats the down point, so the whole displacement arrives in the second
        // move.
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    /** Runs the main looper until done is true (loader threads post back to it). */
    void await(Callable<Boolean> done) throws Exception {
        // Polls at most 500 times with 10 ms sleeps, about 5 s, and returns without failing if
        // done never turns true, so callers must assert afterwards.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static String image(int w, int h, int color) throws Exception {
        return image(File.createTempFile("pano", ".png"), w, h, color);
    }

    static String image(File file, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    /**
     * A file URL for a path the tests never create.
     */
    static final String MISSING = "file:///nothing/here.png";

    static String hotspot(String ath, String eventtype, String target) {
        // The JSON attributes are single-quoted so their double quotes need no escaping; arguments
        // are inserted raw, so they must already be XML- and JSON-safe.
        return "<hotspot name=\"h\" ath=\"" + ath + "\" atv=\"0\" style=\"default\" stylearg='{\"text\":\"Go\"}'"
                + " eventtype=\"" + eventtype + "\" eventarg='{\"target\":\"" + target + "\"}'/>";
    }

    static String scene(String name, String type, String url, String extra) {
        // Title, thumbnail and preview are left empty, and extra is appended inside the scene
        // after the image element.
        return "<scene name=\"" + name + "\" title=\"\" thumburl=\"\"><preview url=\"\" />"
                + "<image type=\"" + type + "\" url=\"" + url + "\" />" + extra + "</scene>";
    }

    static String doc(String init, String... scenes) {
        // Settings always turn enablevr on and start at the scene named init; scenes appear in
        // argument order.
        return "<DetuVr><settings init=\"" + init + "\" initmode=\"default\" enablevr=\"true\" title=\"\"/><scenes>"
                + String.join("", scenes) + "</scenes></DetuVr>";
    }

    /** Shader and program builds succeed, as on a device. */
    @Implements(GLES20.class)
    public static class ShadowGLBuild {
        /**
         * One counter serves shaders, programs and textures and starts handing out ids at 1, so no
         * id is 0; it is static and keeps counting across tests.
         */
        static int ids;

        @Implementation
        protected static int glCreateShader(int type) { return ++ids; }

        @Implementation
        protected static int glCreateProgram() { return ++ids; }

        @Implementation
        protected static void glGenTextures(int n, int[] out, int offset) {
            // Writes n consecutive ids starting at offset.
            for (int i = 0; i < n; i++) out[offset + i] = ++ids;
        }

        /**
         * Every shader query reads 1, so a compile status check sees GL_TRUE.
         */
        @Implementation
        protected static void glGetShaderiv(int shader, int name, int[] out, int offset) { out[offset] = 1; }

        /**
         * Every program query reads 1, so a link status check sees GL_TRUE.
         */
        @Implementation
        protected static void glGetProgramiv(int program, int name, int[] out, int offset) { out[offset] = 1; }
    }

    /** Hands the encoder plain YUV planes for its input frames, which Robolectric's codec lacks. */
    @Implements(MediaCodec.class)
    public static class ShadowCodecImage extends ShadowMediaCodec {
        @Implementation
        protected Image getInputImage(int index) {
            // A planar YUV 4:2:0 layout: an 800-byte luma stride and 400-byte strides for the two
            // chroma planes, each buffer stride * 400 bytes; fresh zeroed planes are made on every
            // call.
            Image.Plane[] planes = {plane(800), plane(400), plane(400)};
            // Image is abstract, so an anonymous subclass reports the fixed 800 x 400 size and
            // format.
            return new Image() {
                public int getFormat() { return ImageFormat.YUV_420_888; }
                public int getWidth() { return 800; }
                public int getHeight() { return 400; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public Plane[] getPlanes() { return planes; }
                public void close() {}
            };
        }

        static Image.Plane plane(int stride) {
            ByteBuffer buffer = ByteBuffer.allocate(stride * 400);
            return new Image.Plane() {
                public int getRowStride() { return stride; }
                // A pixel stride of 1 marks each plane as unpacked, one byte per sample.
                public int getPixelStride() { return 1; }
                public ByteBuffer getBuffer() { return buffer; }
            };
        }
    }
}
