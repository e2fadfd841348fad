/*
 * Exercises the activity that lists the signed-in user's own rooms, driving it with Robolectric
 * against the HTTP server that RoomsSupport.login starts and signs in to before each test. open
 * builds the activity and settles the main looper until the list holds its two rooms; row then
 * picks one room's view by the end of its name, and code reads that row's code label. Tests click
 * widgets inside that row and then wait for a toast, a started intent or a static field to change.
 * The last test runs in order: it checks the local input rules, sets a code, confirms the code
 * survives reopening the screen, and then deletes it so the row reads unset again.
 */
package com.zenrozo.cytd.merrilymerrily.rooms;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.activity.MyroomActivity;
import com.zenrozo.cytd.merrilymerrily.activity.RoomActivity;
import com.zenrozo.cytd.merrilymerrily.activity.SplashActivity;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingDialog;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.window.SetPassDialog;
import com.zenrozo.cytd.merrymerry.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My rooms: the own-room list, entering a room from it, and setting and deleting a room's code. */
@RunWith(RobolectricTestRunner.class)
public class MyroomTest {
    /**
     * Application context whose shared preferences hold the user id, token and isLogin flag from
     * login; tests that swap in a stale token write to it.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one signs in again and any stale token an earlier test
        // stored is replaced.
        app = RoomsSupport.login();
    }

    private MyroomActivity open() {
        // setup() takes the activity through create, start and resume, which sends the request for
        // the room list.
        MyroomActivity m = Robolectric.buildActivity(MyroomActivity.class, new Intent(app, MyroomActivity.class)).setup().get();
        // The wait ends after 30 seconds even if the rooms never arrive, and the asserts that
        // follow then fail instead of the test hanging.
        RoomsSupport.until(() -> ((ListView) m.findViewById(R.id.myroom_list)).getAdapter().getCount() == 2);
        return m;
    }

    /** The row of room 4 (张王婚礼), which has no code in the seed. */
    private static View row(MyroomActivity m) {
        ListView list = (ListView) m.findViewById(R.id.myroom_list);
        // The loop has no bound and only ends by returning a row, so the named room must be in the
        // list.
        for (int i = 0; ; i++) {
            // A null convertView makes the adapter build a new row view, and the tests click and
            // read this detached view directly.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.roomname)).getText().toString().endsWith("张王婚礼")) return row;
        }
    }

    private static String code(View row) {
        return ((TextView) row.findViewById(R.id.code)).getText().toString();
    }

    @Test
    public void tappingOwnRoomEntersItWithItsFrame() {
        MyroomActivity m = open();
        assertEquals(2, ((ListView) m.findViewById(R.id.myroom_list)).getAdapter().getCount());
        View row = row(m);
        assertEquals("房间验证码:未设置", code(row));
        // ll is the row's clickable area; the click sends the enter-room request and, once it is
        // answered, starts the splash with the room id and frame.
        row.findViewById(R.id.ll).performClick();
        RoomsSupport.until(() -> shadowOf(m).peekNextStartedActivity() != null);
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("roomid"));
        assertEquals("4", next.getStringExtra("order_frame"));
        // liveList is a static on RoomActivity, so entering from this screen fills the same list
        // the grid screen uses.
        assertEquals(2, RoomActivity.liveList.size());
    }

    @Test
    public void failedEntryStopsTheLoadingAndLetsGoOfIt() throws Exception {
        MyroomActivity m = open();
        String url = AppUrl.ENTERROOM;
        // The server does not serve this path, so entry fails; the finally restores the URL
        // because it is a static that every later test reads.
        AppUrl.ENTERROOM = AppUrl.BASE_URL + "static/none";
        try {
            row(m).findViewById(R.id.ll).performClick();
            RoomsSupport.until(() -> LoadingView.loadingDialog == null);
        } finally {
            AppUrl.ENTERROOM = url;
        }
        assertNull(LoadingView.loadingDialog);
        // The private static handle that LoadingDialog keeps is read by reflection, and a failed
        // entry must leave it null as well as LoadingView's public one.
        Field shown = LoadingDialog.class.getDeclaredField("loadingDialog");
        shown.setAccessible(true);
        assertNull(shown.get(null));
    }

    @Test
    public void rejectedCodeShowsWhyAndKeepsTheRow() {
        MyroomActivity m = open();
        View row = row(m);
        // The stale token is stored only after the list has loaded, so only the set-code request
        // carries a bad sign and the server rejects it.
        SPUtils.put(app, "token", "stale");
        row.findViewById(R.id.mimashezhi).performClick();
        SetPassDialog dialog = (SetPassDialog) ShadowDialog.getLatestDialog();
        dialog.pass.setText("777");
        dialog.pass_again.setText("777");
        dialog.findViewById(R.id.consern).performClick();
        RoomsSupport.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the server's error code and message. The row keeps its unset label and
        // the dialog stays open so the user can retry.
        assertEquals("ILLEGAL_SIGN ,签名不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("房间验证码:未设置", code(row));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void codeIsCheckedThenSetAndDeleted() {
        MyroomActivity m = open();
        View row = row(m);
        row.findViewById(R.id.mimashezhi).performClick();
        SetPassDialog dialog = (SetPassDialog) ShadowDialog.getLatestDialog();
        View confirm = dialog.findViewById(R.id.consern);

        // The first two checks run with no request. Each toast is asserted right after the click
        // with no wait, so they must run synchronously: mismatched entries first, then seven
        // characters against the six-character limit.
        dialog.pass.setText("12");
        dialog.pass_again.setText("13");
        confirm.performClick();
        assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        dialog.pass.setText("1234567");
        dialog.pass_again.setText("1234567");
        confirm.performClick();
        assertEquals("密码长度不能大于6位", ShadowToast.getTextOfLatestToast());

        // A valid three-character code goes to the server. On success the label switches to the
        // set form, whose colon is full-width, unlike the unset label.
        dialog.pass.setText("888");
        dialog.pass_again.setText("888");
        confirm.performClick();
        RoomsSupport.until(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("房间验证码：888", code(row));
        // Entering the room once the code is set passes the code in the intent's code extra.
        row.findViewById(R.id.ll).performClick();
        RoomsSupport.until(() -> shadowOf(m).peekNextStartedActivity() != null);
        assertEquals("888", shadowOf(m).getNextStartedActivity().getStringExtra("code"));
        // A second, freshly opened activity reloads the list from the server, which shows the code
        // was stored there and not only written into this row.
        assertEquals("房间验证码：888", code(row(open())));

        // Clicking del_pass before confirm makes the same reused dialog delete the code instead of
        // setting it.
        dialog.findViewById(R.id.del_pass).performClick();
        confirm.performClick();
        RoomsSupport.until(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("房间验证码:未设置", code(row));
        assertEquals("房间验证码:未设置", code(row(open())));
    }
}
