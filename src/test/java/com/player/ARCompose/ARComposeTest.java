/*
 * Checks that ARCompose, given a looper, delivers its listeners there: the run finishes with 0
 * while nothing has been reported, and idling the looper then plays progress and frame in steps of
 * 25 followed by one completion.
 */
package com.player.ARCompose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ARComposeTest {

    @Test
    public void composeReportsStartFramesAndEndOnTheLooper() {
        List<String> seen = new ArrayList<>();
        ARCompose compose = new ARCompose(Looper.getMainLooper());
        compose.setProgressListener(p -> seen.add("p" + p));
        compose.setCompletionListener(() -> seen.add("c"));
        compose.setFrameListener(f -> seen.add("f" + f));

        compose.open();
        compose.setDataSource("/sdcard/in.mp4", "mp4");
        compose.setOutput("/sdcard/out.mp4");
        assertEquals(0, compose.waitFinish());
        // Nothing is reported until the main looper runs, so every listener call is posted rather
        // than made directly.
        assertEquals(0, seen.size());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[p0, f0, p25, f25, p50, f50, p75, f75, p100, f100, c]",
                seen.toString());
        compose.release();
    }
}
