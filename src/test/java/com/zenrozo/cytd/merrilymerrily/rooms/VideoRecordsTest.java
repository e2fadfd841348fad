package com.zenrozo.cytd.merrilymerrily.rooms;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenrozo.cytd.merrilymerrily.Bean.RecodsBean;
import com.zenrozo.cytd.merrilymerrily.activity.PlayActivity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video records: the list of recordings, playing one, and refreshing. */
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
    public void tappingARecordPlaysIt() {
        VideoRecords v = open();
        ListView list = (ListView) v.findViewById(R.id.recordslist);
        assertEquals(2, list.getAdapter().getCount());
        RecodsBean first = (RecodsBean) list.getAdapter().getItem(0);
        assertEquals("张王婚礼", first.getVideoname());
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(v).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("path").endsWith("static/record4_1.mp4"));
    }

    @Test
    public void refreshReloadsAndHidesTheEmptyNote() throws Exception {
        SPUtils.put(app, "token", "stale");
        VideoRecords v = open();
        ListView list = (ListView) v.findViewById(R.id.recordslist);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, v.findViewById(R.id.zanwu).getVisibility());

        RoomsSupport.login();
        v.onBGARefreshLayoutBeginRefreshing((BGARefreshLayout) v.findViewById(R.id.refreshlayout));
        RoomsSupport.until(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, v.findViewById(R.id.zanwu).getVisibility());
    }
}
