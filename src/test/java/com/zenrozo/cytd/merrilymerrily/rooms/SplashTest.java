/*
 * Tests the wedding splash, which picks its art and text colour from order_frame, and the
 * meeting-room splash, which enters its room as soon as it is created. The first test reaches the
 * wedding splash the way the app does, by tapping zone 1's first room and building SplashActivity
 * from the intent that tap queued; the fallback test builds the intent by hand. resId and color
 * check the theme as resource ids and text colours rather than pixels. The meeting-room tests
 * watch SplashActivity2's static stream lists, which are cleared first so entries left by an
 * earlier test cannot end the wait early.
 */
package com.zenrozo.cytd.merrilymerrily.rooms;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.activity.LoginActivity;
import com.zenrozo.cytd.merrilymerrily.activity.NewvideoActivity;
import com.zenrozo.cytd.merrilymerrily.activity.RoomActivity;
import com.zenrozo.cytd.merrilymerrily.activity.SplashActivity;
import com.zenrozo.cytd.merrilymerrily.activity.SplashActivity2;
import com.zenrozo.cytd.merrilymerrily.adapter.SplashAdpater;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrymerry.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wedding splash (themes from order_frame) and the meeting room splash (home "two"). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RoomsSupport.login();
    }

    /**
     * Compares drawables by the resource id Robolectric recorded when it loaded them.
     */
    private static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private static int color(SplashActivity s, int id) {
        return ((TextView) s.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void weddingSplashShowsTheRoomInItsThemeAndEntersTheLiveRoom() {
        final RoomActivity rooms = Robolectric.buildActivity(RoomActivity.class,
                new Intent(app, RoomActivity.class).putExtra("zone_id", "1")).setup().get();
        // The null check guards the cast before the grid count is read.
        RoomsSupport.until(() -> rooms.findViewById(R.id.gridView) != null
                && ((GridView) rooms.findViewById(R.id.gridView)).getCount() > 0);
        ((GridView) rooms.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        RoomsSupport.until(() -> shadowOf(rooms).peekNextStartedActivity() != null);
        // Building from the queued intent hands the splash the room id, frame and photo and video
        // lists exactly as RoomActivity set them.
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(rooms).getNextStartedActivity()).setup().get();

        assertEquals("张伟", ((TextView) s.findViewById(R.id.man)).getText().toString());
        assertEquals("王芳", ((TextView) s.findViewById(R.id.woman)).getText().toString());
        assertEquals("北京海淀永泰福朋喜来登酒店", ((TextView) s.findViewById(R.id.address)).getText().toString());
        // The roll pager's first child is a ViewPager, and getRealCount is compared with the
        // room's three photos.
        ViewPager pager = (ViewPager) ((ViewGroup) s.findViewById(R.id.rollpager)).getChildAt(0);
        assertEquals(3, ((SplashAdpater) pager.getAdapter()).getRealCount());
        // theme 4 shares the xiang frame but has its own background, button and text colour
        assertEquals(R.mipmap.xiang, resId(((ImageView) s.findViewById(R.id.frame)).getDrawable()));
        assertEquals(R.mipmap.backgruond4, resId(s.findViewById(R.id.splash).getBackground()));
        assertEquals(R.mipmap.enterbutton4, resId(((ImageView) s.findViewById(R.id.enter)).getDrawable()));
        // Theme 4's text colour is the d colour resource.
        assertEquals(s.getResources().getColor(R.color.d), color(s, R.id.man));

        // Enter starts the live room with the room id and its three videos and finishes the
        // splash.
        s.findViewById(R.id.enter).performClick();
        Intent live = shadowOf(s).getNextStartedActivity();
        assertEquals(NewvideoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("4", live.getStringExtra("roomid"));
        assertEquals(3, live.getStringArrayListExtra("videoList").size());
        assertTrue(s.isFinishing());
    }

    @Test
    public void framesOutsideOneToTenFallBackToTheDefaultArt() {
        // Frame 11 is outside the themed range. The photos and videos are given by hand, so no
        // request is needed.
        Intent intent = new Intent(app, SplashActivity.class).putExtra("order_frame", "11")
                .putStringArrayListExtra("photoList", new ArrayList<>(Arrays.asList("p1")))
                .putStringArrayListExtra("videoList", new ArrayList<>(Arrays.asList("v1", "v2", "v3")));
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertEquals(R.mipmap.xiang, resId(((ImageView) s.findViewById(R.id.frame)).getDrawable()));
        assertEquals(R.mipmap.beijing, resId(s.findViewById(R.id.splash).getBackground()));
        assertEquals(R.mipmap.enter, resId(((ImageView) s.findViewById(R.id.enter)).getDrawable()));
        // A new plain TextView shows the default colour, so the man label carries no theme colour.
        assertEquals(new TextView(s).getCurrentTextColor(), color(s, R.id.man));
    }

    @Test
    public void meetingRoomEntersItsRoomAndOpensTheLiveRoom() {
        // The static list is cleared first, because otherwise three entries left by an earlier
        // test would end the wait below at once.
        SplashActivity2.liveList6.clear();
        SplashActivity2 s = Robolectric.buildActivity(SplashActivity2.class,
                new Intent(app, SplashActivity2.class).putExtra("zone_id", "2")).setup().get();
        // Creating the activity sends the enter-room request, and the lists fill when the reply
        // arrives.
        RoomsSupport.until(() -> SplashActivity2.liveList6.size() == 3);
        assertEquals(2, SplashActivity2.liveList.size());
        assertEquals(3, SplashActivity2.liveList6.size());
        s.findViewById(R.id.enterroom).performClick();
        Intent live = shadowOf(s).getNextStartedActivity();
        assertEquals(NewvideoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("1", live.getStringExtra("roomid"));
        assertTrue(Integer.parseInt(live.getStringExtra("nice")) >= 12); // other tests may like room 1 first
        assertEquals(3, live.getStringArrayListExtra("videoList").size());
        // Only the presence of node_time is checked.
        assertNotNull(live.getStringExtra("node_time"));
    }

    @Test
    public void meetingRoomEntryFailureClosesTheLoadingView() {
        String url = AppUrl.ENTERROOM;
        AppUrl.ENTERROOM = "http://127.0.0.1:1/";
        try {
            // Creating the activity is enough to send the request, so the activity itself is never
            // fetched.
            Robolectric.buildActivity(SplashActivity2.class, new Intent(app, SplashActivity2.class).putExtra("zone_id", "2")).setup();
            RoomsSupport.until(() -> LoadingView.loadingDialog == null);
            assertNull(LoadingView.loadingDialog);
        } finally {
            AppUrl.ENTERROOM = url;
        }
    }

    @Test
    public void meetingRoomWithARejectedSignLogsOut() {
        // With a stale token the server rejects the sign. The app logs out: it clears isLogin,
        // toasts and opens LoginActivity, using the home screen's title views that login prepared.
        SPUtils.put(app, "token", "stale");
        SplashActivity2 s = Robolectric.buildActivity(SplashActivity2.class,
                new Intent(app, SplashActivity2.class).putExtra("zone_id", "2")).setup().get();
        // The default of true means a missing key keeps the wait going instead of ending it.
        RoomsSupport.until(() -> !(Boolean) SPUtils.get(app, "isLogin", true));
        assertFalse((Boolean) SPUtils.get(app, "isLogin", true));
        assertEquals("您的账号已在其他设备登陆，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }
}
