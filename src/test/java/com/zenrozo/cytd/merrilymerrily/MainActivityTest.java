/*
 * Drives MainActivity under Robolectric against the local app server started by
 * AppServer.ensureStarted, checking which tab label is selected and which tab's content is shown
 * after each click. A second test detaches and reattaches the home fragment held in ly_content,
 * then reads its private zone_list by reflection to check that it still has two entries after the
 * rebuild. Each test starts the server, builds the activity and calls TestSupport.settle, so the
 * HTTP answers posted to the main looper are handled before any assertion.
 */
package com.zenrozo.cytd.merrilymerrily;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import com.zenrozo.cytd.merrilymerrily.activity.MainActivity;
import com.zenrozo.cytd.merrilymerrily.fragment.MyFragment;
import com.zenrozo.cytd.merrymerry.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts on the home tab and its four tabs switch. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeAndSwitchesTabs() {
        stub.server.AppServer.ensureStarted();
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        assertTrue(a.findViewById(R.id.txt_index).isSelected());
        assertTrue(a.findViewById(R.id.rollpager).isShown());

        tap(a, R.id.txt_consume);
        assertTrue(a.findViewById(R.id.consumption_list).isShown());
        assertFalse(a.findViewById(R.id.rollpager).isShown());
        assertFalse(a.findViewById(R.id.txt_index).isSelected());

        tap(a, R.id.txt_dynamic);
        assertFalse(a.findViewById(R.id.consumption_list).isShown());
        // On the dynamic tab, clicking the scrollview only shows a toast, so the test checks the
        // text of the latest toast.
        tap(a, R.id.scrollview);
        assertEquals("服务暂未开放", ShadowToast.getTextOfLatestToast());

        tap(a, R.id.txt_me);
        assertFalse(a.findViewById(R.id.scrollview).isShown());
        assertTrue(a.findViewById(R.id.myorder).isShown());
        assertTrue(a.findViewById(R.id.txt_me).isSelected());

        tap(a, R.id.txt_index);
        assertTrue(a.findViewById(R.id.rollpager).isShown());
        assertFalse(a.findViewById(R.id.myorder).isShown());
    }

    @Test
    public void homeMadeAgainKeepsOneSetOfZones() throws Exception {
        stub.server.AppServer.ensureStarted();
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        Fragment home = a.getFragmentManager().findFragmentById(R.id.ly_content);
        // commitNow runs the detach and the attach at once instead of queueing them, so the
        // fragment has torn down and rebuilt its view before settle waits for the requests that
        // the rebuild sends.
        a.getFragmentManager().beginTransaction().detach(home).commitNow();
        a.getFragmentManager().beginTransaction().attach(home).commitNow();
        TestSupport.settle();
        // zone_list is private in MyFragment, so it is read by reflection. Two entries after the
        // rebuild means the second load did not add its zones to those of the first.
        Field zones = MyFragment.class.getDeclaredField("zone_list");
        zones.setAccessible(true);
        assertEquals(2, ((List<?>) zones.get(home)).size());
    }

    /**
     * Clicks a view and runs the main looper until it is idle, so the tab switch's posted work is
     * done. Unlike settle, it does not wait for worker threads.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
