/*
 * Tests the video records list in two steps. First it loads with a rejected token, which leaves
 * the list empty with the empty note showing. Then it signs in again and pulls to refresh, which
 * loads two records and hides the note. The refresh layout's status is captured at the moment the
 * adapter reports new data, so the test can show the indicator was still running then and stopped
 * afterwards.
 */
package com.zenrozo.cytd.merrilymerrily.rooms;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;

import com.zenrozo.cytd.merrilymerrily.activity.VideoRecords;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrymerry.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;

/** Video records: refreshing (LiveRoomTest.recordPlays plays one). */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordsTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RoomsSupport.login();
    }

    private VideoRecords open() {
        VideoRecords v = Robolectric.buildActivity(VideoRecords.class, new Intent(app, VideoRecords.class)).setup().get();
        RoomsSupport.until(() -> ((ListView) v.findViewById(R.id.recordslist)).getAdapter().getCount() > 0
                || v.findViewById(R.id.zanwu).getVisibility() == View.VISIBLE);
        return v;
    }

    @Test
    public void refreshReloadsAndHidesTheEmptyNote() throws Exception {
        // The stale token is stored before the screen opens, so its first load is rejected and the
        // list stays empty.
        SPUtils.put(app, "token", "stale");
        VideoRecords v = open();
        ListView list = (ListView) v.findViewById(R.id.recordslist);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, v.findViewById(R.id.zanwu).getVisibility());

        // Signing in again stores a valid token, which the refresh request then uses.
        RoomsSupport.login();
        BGARefreshLayout layout = (BGARefreshLayout) v.findViewById(R.id.refreshlayout);
        // A one-element array lets the anonymous observer record the status.
        BGARefreshLayout.RefreshStatus[] whenLoaded = {null};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                whenLoaded[0] = layout.getCurrentRefreshStatus();
            }
        });
        layout.beginRefreshing();
        // This user has two video records.
        RoomsSupport.until(() -> list.getAdapter().getCount() == 2);
        // the indicator stays until the records are in
        assertEquals(BGARefreshLayout.RefreshStatus.REFRESHING, whenLoaded[0]);
        assertEquals(BGARefreshLayout.RefreshStatus.IDLE, layout.getCurrentRefreshStatus());
        assertEquals(View.GONE, v.findViewById(R.id.zanwu).getVisibility());
    }
}
