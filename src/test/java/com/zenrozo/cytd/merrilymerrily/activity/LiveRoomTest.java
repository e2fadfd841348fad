/*
 * Robolectric tests that tap through the live-room screen and record playback as a user would, and
 * check what the panorama player is set to play. The @Before step logs the seeded account in over
 * HTTP and writes the user id, token and login flag into SPUtils, which the screens then use for
 * their own calls; the like test swaps the token to show a stale session. Tests reach
 * NewvideoActivity either through the splash screen's enter button or with a hand-built intent,
 * and open runs TestSupport.settle before returning it. RoomActivity's camera lists are static, so
 * the refresh test clears and seeds them itself.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.LiveBean;
import com.zenrozo.cytd.merrilymerrily.TestSupport;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.fragment.MyFragment;
import com.zenrozo.cytd.merrilymerrily.utils.EncryptUtils;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.window.MessageWindow;
import com.zenrozo.cytd.merrilymerrily.window.ScrollDialog;
import com.zenrozo.cytd.merrymerry.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live room (entered from the meeting splash) and the playback of a record. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    private Context app;

    @Before
    public void login() throws Exception {
        // Called before the login request below, which posts to AppUrl.LOGIN.
        stub.server.AppServer.ensureStarted();
        HttpURLConnection c = (HttpURLConnection) new URL(AppUrl.LOGIN).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The password goes through EncryptUtils.encryptSHA384ToString before it is posted,
            // together with from=android.
            out.write(("from=android&tel=13800138000&password=" + EncryptUtils.encryptSHA384ToString("123456")).getBytes("UTF-8"));
        }
        // With the \A delimiter, Scanner.next returns the whole body as one token, and an empty
        // body would throw NoSuchElementException; only the data object is kept.
        JSONObject data = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        app = RuntimeEnvironment.getApplication();
        // These three keys make up the stored session; a different token alone is enough to make a
        // later like fail.
        SPUtils.put(app, "userid", data.getString("user_id"));
        SPUtils.put(app, "token", data.getString("user_token"));
        SPUtils.put(app, "isLogin", true);
        // MyFragment's static title views are given fresh views on this application before any
        // screen starts.
        MyFragment.index_title_login = new TextView(app);
        MyFragment.index_title_news = new ImageView(app);
    }

    /**
     * setup takes the activity through create, start and resume; settle runs before it is handed
     * back, so the asserts see what it loaded.
     */
    private static NewvideoActivity open(Intent intent) {
        NewvideoActivity live = Robolectric.buildActivity(NewvideoActivity.class, intent).setup().get();
        TestSupport.settle();
        return live;
    }

    /** The meeting splash enters room 1 and opens the live room. */
    private NewvideoActivity enter() {
        SplashActivity2 s = Robolectric.buildActivity(SplashActivity2.class,
                new Intent(app, SplashActivity2.class).putExtra("zone_id", "2")).setup().get();
        TestSupport.settle();
        s.findViewById(R.id.enterroom).performClick();
        // The intent the splash would start is read from its shadow and passed to open, so
        // NewvideoActivity gets exactly the extras the splash put in, such as nice.
        return open(shadowOf(s).getNextStartedActivity());
    }

    private static String playing(NewvideoActivity live) {
        // The URL of the image the panorama player currently shows; for live video this is the
        // stream's m3u8 address.
        return live.player.getCurrentPanoramaData().image.url;
    }

    @Test
    public void roomPlaysTheFirstStreamOfTheFirstList() {
        NewvideoActivity live = enter();
        // In these asserts the path reads live/room/list/camera.m3u8: room 1, list 1, camera 1
        // here, and later picks change the list or camera part.
        assertTrue(playing(live).endsWith("live/1/1/1.m3u8"));
        assertEquals("video", live.player.getCurrentPanoramaData().image.type);
        GridView cameras = (GridView) live.findViewById(R.id.livelist);
        // Two cameras in the first list; the cell at position 1 shows the second camera, as its
        // two-line label asserts.
        assertEquals(2, cameras.getAdapter().getCount());
        TextView cell = (TextView) cameras.getAdapter().getView(1, null, cameras).findViewById(R.id.videoid);
        assertEquals("2机位\n02", cell.getText().toString());
        // The like counter starts from the nice extra the splash passed on.
        assertEquals(live.getIntent().getStringExtra("nice"), ((TextView) live.findViewById(R.id.nice)).getText().toString());
    }

    @Test
    public void cameraAndListPicksChangeTheStream() {
        NewvideoActivity live = enter();
        GridView cameras = (GridView) live.findViewById(R.id.livelist);
        // Clicking position 1 switches to camera 2, so the path ends in 1/1/2 instead of 1/1/1.
        cameras.performItemClick(null, 1, 1);
        // Idles the main looper so the work queued by the click runs before the player is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playing(live).endsWith("live/1/1/2.m3u8"));

        // switch_list opens the list dialog; video_four then moves to list 4, giving live/1/4/1
        // and a grid of three cameras.
        live.findViewById(R.id.switch_list).performClick();
        ScrollDialog.video_four.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playing(live).endsWith("live/1/4/1.m3u8"));
        assertEquals(3, cameras.getAdapter().getCount());

        live.findViewById(R.id.switch_list).performClick();
        // Leaving the dialog with back_cut only closes it; the stream stays on list 4.
        live.scrollDialog.findViewById(R.id.back_cut).performClick();
        assertFalse(live.scrollDialog.isShowing());
        assertTrue(playing(live).endsWith("live/1/4/1.m3u8"));
    }

    @Test
    public void refreshReplacesStaleListsOfAWeddingRoom() {
        // The static lists are cleared and seeded with an out-of-date camera 9 entry, to show that
        // opening the room replaces them.
        RoomActivity.liveList.clear();
        LiveBean stale = new LiveBean();
        stale.setMachine_id("9");
        stale.setUrl("http://127.0.0.1/old.m3u8");
        RoomActivity.liveList.add(stale);
        RoomActivity.liveList2.clear();
        // Room 4 is opened directly, without the splash, with an empty code and a like count of
        // 520.
        NewvideoActivity live = open(new Intent(app, NewvideoActivity.class)
                .putExtra("roomid", "4").putExtra("code", "").putExtra("zone_id", "1").putExtra("nice", "520"));
        assertTrue(playing(live).endsWith("live/4/1/1.m3u8"));
        assertEquals(2, ((GridView) live.findViewById(R.id.livelist)).getAdapter().getCount());
        // The stale camera 9 is gone: the first entry now has machine id 1, and the second list
        // holds three entries.
        assertEquals("1", RoomActivity.liveList.get(0).getMachine_id());
        assertEquals(3, RoomActivity.liveList2.size());
    }

    @Test
    public void likeRaisesTheCountAndAStaleSessionLogsOut() {
        NewvideoActivity live = enter();
        TextView nice = (TextView) live.findViewById(R.id.nice);
        int before = Integer.parseInt(nice.getText().toString());
        // A like with the fresh session raises the shown count by one once settled.
        live.findViewById(R.id.like).performClick();
        TestSupport.settle();
        assertEquals(String.valueOf(before + 1), nice.getText().toString());

        // With a token the server does not accept, the next like leaves the count alone, clears
        // isLogin and shows the account-in-use toast.
        SPUtils.put(app, "token", "stale");
        live.findViewById(R.id.like).performClick();
        TestSupport.settle();
        assertEquals(String.valueOf(before + 1), nice.getText().toString());
        assertFalse((Boolean) SPUtils.get(app, "isLogin", true));
        assertEquals("您的账号已在其他设备登陆，请重新登陆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blessingIsShownOnTheScreen() {
        NewvideoActivity live = enter();
        // bless opens the message window kept in live.messageWindow.
        live.findViewById(R.id.bless).performClick();
        MessageWindow window = live.messageWindow;
        assertTrue(window.isShowing());
        // Spinner entry 1 supplies the bracketed tag in the asserted line, which has the form
        // [tag] name：text; the looper is idled before typing.
        window.spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        window.fullname.setText("小明");
        window.benediction.setText("百年好合");
        window.fasong.performClick();
        TextView blessing = (TextView) live.findViewById(R.id.blessing);
        assertEquals("[娘家人] 小明：百年好合", blessing.getText().toString());
        assertEquals(View.VISIBLE, blessing.getVisibility());
        // Sending also closes the window.
        assertFalse(window.isShowing());
    }

    @Test
    public void recordPlays() {
        // VideoRecords is built on its own, without entering a room.
        VideoRecords records = Robolectric.buildActivity(VideoRecords.class, new Intent(app, VideoRecords.class)).setup().get();
        TestSupport.settle();
        ((ListView) records.findViewById(R.id.recordslist)).performItemClick(null, 0, 0);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.player.getCurrentPanoramaData().image.url.endsWith("static/record4_1.mp4"));
    }
}
