/*
 * Boots MainActivity on a fixed 414x736 dp mdpi screen with native graphics and lets the home
 * screen load. It then prints the visible texts, the advert images and zones held by the home
 * fragment, and saves a PNG of the whole window to target/home.png. The fragment's lists are
 * private and are read by reflection through field. Layout is run twice by hand: once so the
 * banner makes its pages, and again after the image answers have arrived.
 */
package com.zenrozo.cytd.merrilymerrily;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.IndexImageBean;
import com.zenrozo.cytd.merrilymerrily.Bean.ZoneBean;
import com.zenrozo.cytd.merrilymerrily.activity.MainActivity;
import com.zenrozo.cytd.merrilymerrily.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does (MarriedApp, then the launcher MainActivity) against the server
 * stand-in, prints what the home screen shows and writes its picture to target/home.png.
 * Run: mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w414dp-h736dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        stub.server.AppServer.ensureStarted();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();

        View root = activity.getWindow().getDecorView();
        layout(root); // the banner builds its pages, which then load their images
        // Five rounds of 300 ms of looper time, each followed by settle, give delayed image loads
        // up to 1.5 s of simulated time to post their results.
        for (int i = 0; i < 5; i++) { // the image loader hands over its answers after a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            TestSupport.settle();
        }
        layout(root);
        System.out.println("== home screen (" + System.getProperty("merrymerry.base_url") + ")");
        printTexts(root);
        MyFragment home = (MyFragment) activity.getFragmentManager().findFragmentById(
                com.zenrozo.cytd.merrymerry.R.id.ly_content);
        for (IndexImageBean advert : this.<IndexImageBean>field(home, "advert_lists")) {
            System.out.println("advert: " + advert.getImage());
        }
        for (ZoneBean zone : this.<ZoneBean>field(home, "zone_list")) {
            System.out.println("zone " + zone.zone_id + ": type " + zone.zone_type + ", rooms " + zone.zone_room_list);
        }

        // Width and height come from the last layout call, which set the root to the display's
        // pixel size, so the bitmap covers the whole window.
        int w = root.getWidth();
        int h = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // mkdirs creates target if it is missing; without it the FileOutputStream would fail on a
        // fresh checkout.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Measures the root with EXACTLY specs at the display's pixel width and height, then lays it
     * out at the origin. No frame pass runs in the test, so views only get sizes this way.
     */
    private static void layout(View root) {
        DisplayMetrics d = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(d.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(d.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, d.widthPixels, d.heightPixels);
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView. Returning on a hidden
     * view skips its whole subtree, because isShown is false for all of its descendants too.
     */
    private static void printTexts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Reads a field declared on the owner's own class, not on a superclass, and casts it unchecked
     * to List<T>. A wrong name throws NoSuchFieldException, and a wrong element type fails only
     * when an element is used.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (List<T>) f.get(owner);
    }
}
