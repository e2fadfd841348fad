/*
 * Tests the search screen: a query with no match, a query matching eight rooms, entering a room
 * that needs a code from the results, and that a failed search or a failed entry clears the
 * loading dialog. There is no @Before, so each test signs in itself. A search is sent both through
 * the keyboard's search action and through the search icon. URLs changed by the failure test are
 * put back in finally, since they are statics shared with other tests.
 */
package com.zenrozo.cytd.merrilymerrily.rooms;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrozo.cytd.merrilymerrily.activity.RoomActivity;
import com.zenrozo.cytd.merrilymerrily.activity.SearchActivity;
import com.zenrozo.cytd.merrilymerrily.activity.SplashActivity;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.window.RoomCode;
import com.zenrozo.cytd.merrymerry.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Search: results, "暂无" for none, and entering a locked room with the code typed here. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchListsMatchesAndEntersALockedRoomWithItsOwnCode() throws Exception {
        Context app = RoomsSupport.login();
        // dialog is a static on RoomActivity, so a value left by an earlier test in the same JVM
        // would otherwise carry over into this one.
        RoomActivity.dialog = null; // no grid ever asked for a code
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        EditText edit = (EditText) s.findViewById(R.id.search_edit);
        ListView list = (ListView) s.findViewById(R.id.search_list);

        edit.setText("无此房间");
        // onEditorAction with IME_ACTION_SEARCH fires the same editor listener the keyboard's
        // search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RoomsSupport.until(() -> s.findViewById(R.id.zanwu).getVisibility() == View.VISIBLE);
        // No match empties the list and shows the empty note.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, s.findViewById(R.id.zanwu).getVisibility());

        edit.setText("婚礼");
        // The icon click searches with whatever text is in the field at that moment.
        s.findViewById(R.id.search_image).performClick();
        // This query matches eight rooms, the same count the zone 1 grid reaches after loading
        // more.
        RoomsSupport.until(() -> list.getAdapter().getCount() == 8);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(View.GONE, s.findViewById(R.id.zanwu).getVisibility());

        // Position 1 is the room that needs a code. The search screen opens its own code dialog,
        // and the code typed there travels in the intent.
        list.performItemClick(null, 1, 1); // room 5, code 1234
        RoomCode dialog = (RoomCode) ShadowDialog.getLatestDialog();
        dialog.code.setText("1234");
        dialog.confirm.performClick();
        RoomsSupport.until(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("roomid"));
        assertEquals("1234", next.getStringExtra("code"));
        // In this data the frame number equals the room id.
        assertEquals("5", next.getStringExtra("order_frame"));
    }

    @Test
    public void failedSearchAndEntryCloseTheLoadingView() throws Exception {
        Context app = RoomsSupport.login();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        ListView list = (ListView) s.findViewById(R.id.search_list);
        String search = AppUrl.SEARCH, enter = AppUrl.ENTERROOM;
        try {
            // Searches with an empty field against an address where the connection fails, so only
            // the failure path can clear the loading view.
            AppUrl.SEARCH = "http://127.0.0.1:1/";
            s.findViewById(R.id.search_image).performClick();
            RoomsSupport.until(() -> LoadingView.loadingDialog == null);
            assertNull(LoadingView.loadingDialog);
            // Restored before the next search so that search succeeds; the finally restores it
            // again in case an assert failed first.
            AppUrl.SEARCH = search;
            ((EditText) s.findViewById(R.id.search_edit)).setText("婚礼");
            s.findViewById(R.id.search_image).performClick();
            RoomsSupport.until(() -> list.getAdapter().getCount() == 8);
            // The results are loaded, so only entering a room now hits the failing address.
            AppUrl.ENTERROOM = "http://127.0.0.1:1/";
            list.performItemClick(null, 0, 0);
            RoomsSupport.until(() -> LoadingView.loadingDialog == null);
            assertNull(LoadingView.loadingDialog);
        } finally {
            AppUrl.SEARCH = search;
            AppUrl.ENTERROOM = enter;
        }
    }
}
