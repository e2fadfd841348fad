/*
 * Tests the room grid for a zone: paging, pull-to-refresh, rooms locked by a code, rooms not yet
 * open or already closed, and how the enter-room reply fills RoomActivity's static stream lists.
 * open starts RoomActivity with a zone_id and waits until the grid has items or the empty note
 * shows. ids reads room ids from the adapter, tap clicks a grid position, started waits for the
 * next launched intent and takes it, and toast waits for an exact toast text. Tests that change
 * AppUrl.ENTERROOM put it back in a finally block, because that URL is a static read by every
 * test.
 */
package com.zenrozo.cytd.merrilymerrily.rooms;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.GridView;

import com.zenrozo.cytd.merrilymerrily.Bean.RoomBean;
import com.zenrozo.cytd.merrilymerrily.activity.RoomActivity;
import com.zenrozo.cytd.merrilymerrily.activity.SplashActivity;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.window.RoomCode;
import com.zenrozo.cytd.merrymerry.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wedding rooms (home "one"): the paged grid, refresh, locked rooms and the enter_room answers. */
@RunWith(RobolectricTestRunner.class)
public class RoomListTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RoomsSupport.login();
    }

    private RoomActivity open(String zone) {
        final RoomActivity a = Robolectric.buildActivity(RoomActivity.class,
                new Intent(app, RoomActivity.class).putExtra("zone_id", zone)).setup().get();
        // Either outcome ends the wait, so an empty zone returns at once instead of running out
        // the 30-second limit.
        RoomsSupport.until(() -> ids(a).size() > 0 || a.findViewById(R.id.zanwu).getVisibility() == View.VISIBLE);
        return a;
    }

    private static List<String> ids(RoomActivity a) {
        GridView grid = (GridView) a.findViewById(R.id.gridView);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The list keeps the adapter's order, so tests can compare it directly with the order
            // of the server's page.
            ids.add(((RoomBean) grid.getAdapter().getItem(i)).roomid);
        }
        return ids;
    }

    /**
     * performItemClick with a null view calls the grid's item listener directly, and the position
     * also serves as the row id.
     */
    private static void tap(RoomActivity a, int position) {
        ((GridView) a.findViewById(R.id.gridView)).performItemClick(null, position, position);
    }

    private static Intent started(RoomActivity a) {
        // peek waits without consuming the intent, so the get that follows returns that same
        // intent and removes it from the queue.
        RoomsSupport.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void toast(String text) {
        // Waits for this exact text rather than for any toast, because a toast from an earlier
        // step may still be the latest.
        RoomsSupport.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnOpenRoomOpensTheWeddingSplash() {
        RoomActivity a = open("1");
        // Zone 1's first page has six rooms in this order, and later taps rely on it: position 0
        // is open, 1 needs a code, 2 is not yet open, 3 is closed.
        assertEquals(Arrays.asList("4", "5", "6", "7", "8", "9"), ids(a));
        tap(a, 0);
        Intent next = started(a);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("roomid"));
        assertEquals("4", next.getStringExtra("order_frame"));
        // An open room gets an empty code extra rather than no extra at all.
        assertEquals("", next.getStringExtra("code"));
        assertEquals(3, next.getStringArrayListExtra("photoList").size());
        assertEquals(2, RoomActivity.liveList.size());
        // The two static lists come from the enter-room reply: two live entries and three in the
        // six-slot list.
        assertEquals(3, RoomActivity.liveList6.size());
    }

    @Test
    public void loadMoreAppendsTheNextPageAndRefreshStartsOver() {
        RoomActivity a = open("1");
        BGARefreshLayout layout = (BGARefreshLayout) a.findViewById(R.id.refreshlayout);
        // Calls the load-more callback directly instead of scrolling; the next page adds two
        // rooms, so the grid grows from 6 to 8.
        a.onBGARefreshLayoutBeginLoadingMore(layout);
        RoomsSupport.until(() -> ids(a).size() == 8);
        assertTrue(ids(a).containsAll(Arrays.asList("4", "9", "10", "11")));
        GridView grid = (GridView) a.findViewById(R.id.gridView);
        List<Object> seen = new ArrayList<>();
        // The observer records the count and refresh status on each data change, so the test can
        // check that clearing the list and stopping the indicator happen in the right order.
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                seen.add(grid.getAdapter().getCount() + " " + layout.getCurrentRefreshStatus());
            }
        });
        layout.beginRefreshing();
        RoomsSupport.until(() -> ids(a).size() == 6);
        // the grid is told of the emptied list at once; the refresh ends when the first page is in
        assertEquals(Arrays.asList("0 REFRESHING", "6 REFRESHING"), seen);
        // Once the first page is back, the layout has returned to IDLE.
        assertEquals(BGARefreshLayout.RefreshStatus.IDLE, layout.getCurrentRefreshStatus());
        assertEquals(Arrays.asList("4", "5", "6", "7", "8", "9"), ids(a));
        assertEquals(View.GONE, a.findViewById(R.id.zanwu).getVisibility());

        // Zone 9 has no rooms, so the grid stays empty and the empty note shows.
        RoomActivity empty = open("9");
        assertEquals(0, ids(empty).size());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.zanwu).getVisibility());
    }

    @Test
    public void aRoomWithFewerStreamSlotsKeepsNoneOfTheLastRoomsAndAFailedEntryClosesTheLoadingView() throws Exception {
        RoomActivity a = open("1");
        tap(a, 0);
        started(a);
        assertEquals(3, RoomActivity.liveList6.size());
        // This reply has a live_list with a single group holding one empty list. Entering with it
        // must leave liveList6 empty instead of keeping the three entries from the previous entry.
        byte[] reply = "{\"code\":\"200\",\"data\":{\"photo_list\":[],\"video_list\":[],\"live_list\":[[[]]]}}".getBytes("UTF-8");
        // A JDK HttpServer on an ephemeral loopback port answers every path with that reply.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        String url = AppUrl.ENTERROOM;
        try {
            AppUrl.ENTERROOM = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            tap(a, 0);
            started(a);
            assertEquals(0, RoomActivity.liveList6.size());
            // Nothing answers at this address, so the connection fails, and the loading view must
            // still be cleared.
            AppUrl.ENTERROOM = "http://127.0.0.1:1/";
            tap(a, 0);
            RoomsSupport.until(() -> LoadingView.loadingDialog == null);
            assertNull(LoadingView.loadingDialog);
        } finally {
            AppUrl.ENTERROOM = url;
            // stop(0) shuts the server at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void lockedRoomAsksForItsCodeBeforeEntering() {
        RoomActivity a = open("1");
        tap(a, 1); // room 5, code 1234
        // Tapping a room that has a code opens a RoomCode dialog instead of entering.
        RoomCode dialog = (RoomCode) ShadowDialog.getLatestDialog();
        // Confirming with an empty field only toasts, and the dialog stays open.
        dialog.confirm.performClick();
        toast("请输入验证码");
        assertTrue(dialog.isShowing());

        dialog.code.setText("0000");
        dialog.confirm.performClick();
        toast("验证码输入错误");
        // A wrong code toasts and queues no activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        tap(a, 1);
        // The second tap opens a new dialog, so the handle is fetched again before typing the
        // right code.
        dialog = (RoomCode) ShadowDialog.getLatestDialog();
        dialog.code.setText("1234");
        dialog.confirm.performClick();
        Intent next = started(a);
        assertEquals("5", next.getStringExtra("roomid"));
        assertEquals("1234", next.getStringExtra("code"));
    }

    @Test
    public void roomsNotOpenOrClosedSayWhyAndStayOut() {
        RoomActivity a = open("1");
        tap(a, 2); // room 6 opens in 2098
        toast("房间尚未开启");
        tap(a, 3); // room 7 closed in 2001
        toast("房间已经关闭");
        // Neither refused room queued an activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
