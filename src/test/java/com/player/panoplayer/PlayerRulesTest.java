/*
 * Drives a PanoPlayer through PlayerTestSupport with XML documents, synthetic touches and single
 * drawn frames, then reads back parsed data, the model's yaw, pitch and fov, screen projections
 * and the chosen plugin and model. Each test builds scene XML with the doc and scene helpers,
 * plays it, and calls frame so that view limits and posted work take effect before asserting.
 * Angles on the model are in radians, with yaw equal to PI minus hlookat, as the asserts on
 * hlookat 40 and on the ±30 limits show.
 */
package com.player.panoplayer;

import static com.player.panoplayer.PlayerTestSupport.MISSING;
import static com.player.panoplayer.PlayerTestSupport.doc;
import static com.player.panoplayer.PlayerTestSupport.scene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.player.data.ManagerData;
import com.player.data.panoramas.Hotspot;
import com.player.data.panoramas.ImageViewData;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.plugin.CubePlugin;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.panoplayer.plugin.WideAngleImgPLugin;
import com.player.parser.ManagerDataParser;
import com.player.render.FisheyeMesh;
import com.player.render.FlatModel;
import com.player.render.SphereModel;
import com.player.render.TiledPanoramaMesh;
import com.player.util.ViewMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTestSupport.ShadowGLBuild.class)
public class PlayerRulesTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own activity, player
     * and event list.
     */
    final PlayerTestSupport t = new PlayerTestSupport();
    static final double PI = Math.PI;

    @Test
    public void xmlLeavesDefaultsAndFlipsHotspotPitch() {
        // Attributes the document leaves out keep the parser defaults checked below, and the
        // multibyte title is expected back unchanged even though the declaration names ISO-8859-1.
        ManagerData data = new ManagerDataParser().parse("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
                + "<DetuVr><settings init=\"a\"/><scenes><scene name=\"a\" title=\"婚礼\">"
                + "<image type=\"sphere\" url=\"u\"/><view hlookat=\"10\"/>"
                + "<hotspot name=\"h\" atv=\"10\" role=\"onover\" onclick=\"true\" hidden=\"TRUE\"/></scene></scenes></DetuVr>");
        assertFalse(data.settings.enablevr);
        PanoramaData scene = data.scenes.panoramalist.get(0);
        assertEquals("婚礼", scene.title);
        ImageViewData view = scene.imageViewData;
        assertEquals(10, view.hlookat, 0);
        assertEquals(65, view.fov, 0);
        assertEquals(30, view.fovmin, 0);
        assertEquals(130, view.fovmax, 0);
        assertEquals(95, view.defovmax, 0);
        assertEquals(-180, view.hlookatmin, 0);
        assertEquals(90, view.vlookatmax, 0);
        assertEquals("default", view.viewmode);
        Hotspot hotspot = scene.hotspotList.get(0);
        // The hotspot's atv of 10 comes back negated, and an upper-case TRUE for hidden leaves the
        // hotspot visible.
        assertEquals(-10, hotspot.atv, 0);
        assertEquals("onover", hotspot.role);
        assertTrue(hotspot._onclick);
        assertFalse(hotspot.hidden);

        // The init name matches no scene, yet pano1, the first one listed, is expected to be
        // entered; its enter is the second callback the listener records.
        t.play(doc("none", scene("pano1", "sphere", MISSING, "<hotspot name=\"g\" style=\"graphic\" stylearg=\"{}\" eventtype=\"link\""
                + " locdata=\"0,0|10,0\"/>"), scene("pano2", "sphere", MISSING, "")));
        t.frame();
        assertEquals("enter pano1", t.events.get(1));
        assertEquals(2, t.hotLayout.getChildCount());

        // A query string with quotes, given as a direct sphere URL instead of XML, must come back
        // unchanged as the current image URL.
        String url = MISSING + "?a=1&b='2'";
        PanoPlayerUrl playerUrl = new PanoPlayerUrl();
        playerUrl.SetSphereUrlImage(url, "");
        t.player.Play(playerUrl);
        t.idle();
        assertEquals(url, t.player.getCurrentPanoramaData().image.url);
        // A backgroundmusic element with no volume gets 20 through the static parseXML path.
        assertEquals(20, ManagerData.parseXML(doc("a", scene("a", "sphere", MISSING, "<backgroundmusic url=\"m.mp3\"/>")))
                .scenes.panoramalist.get(0).backmp3.volume, 0);
    }

    @Test
    public void viewLimitsClampDragAndPinch() {
        t.play(doc("a", scene("a", "sphere", MISSING, "<view fov=\"70\" defovmax=\"80\" hlookatmin=\"-30\""
                + " hlookatmax=\"30\" vlookatmin=\"-20\" vlookatmax=\"20\"/>")));
        // A +200, +500 drag runs past both limits, so one frame leaves yaw at PI + 30 degrees
        // (hlookat at its minimum of -30) and pitch at +20 degrees.
        t.drag(200, 500);
        t.frame();
        assertEquals(PI + Math.toRadians(30), t.player.model.yaw, 1e-5);
        assertEquals(Math.toRadians(20), t.player.model.pitch, 1e-5);

        // Two opposite drags are needed to cross from one limit to the other, and they end clamped
        // at PI - 30 degrees and -20 degrees.
        t.drag(-200, -1000);
        t.drag(-200, -1000);
        t.frame();
        assertEquals(PI - Math.toRadians(30), t.player.model.yaw, 1e-5);
        assertEquals(Math.toRadians(-20), t.player.model.pitch, 1e-5);

        // Two pointers first 200 px and then 100 px apart pinch inwards; fov starts at 70 and the
        // frame leaves it at the defovmax of 80, not at the fovmax of 130.
        t.touch(MotionEvent.ACTION_MOVE, 0, 0, 200, 0);
        t.touch(MotionEvent.ACTION_MOVE, 0, 0, 100, 0);
        t.frame();
        assertEquals(80, t.player.model.fov, 1e-5);
    }

    @Test
    public void anglesWrapAndHotspotsProjectWhereTheViewLooks() {
        t.play(doc("a", scene("a", "sphere", MISSING, "<view hlookat=\"40\"/>")));
        t.frame();
        // hlookat 40 becomes yaw PI - 0.698 rad after the first frame.
        assertEquals(PI - Math.toRadians(40), t.player.model.yaw, 1e-5);
        // hotspots on sphere models are placed at ath + 90
        PointF centre = t.player.calWinPointByDeg(130, 0, 10, 10);
        assertEquals(400, centre.x, 1);
        assertEquals(200, centre.y, 1);
        assertTrue(t.player.calWinPointByDeg(140, 0, 10, 10).x > 410);
        assertTrue(t.player.calWinPointByDeg(130, -10, 10, 10).y > 210);
        // Reading the centre point back gives the gaze in radians as 40 degrees plus PI.
        PointF gaze = t.player.calDegByWinPointX(400, 200);
        assertEquals(Math.toRadians(40) + PI, gaze.x, 1e-2);
        assertEquals(0, gaze.y, 1e-2);

        // Eleven 200 px drags add 6.6 rad, 0.6 each: PI - 0.698 + 6.6 = 9.043, which the mod in
        // the expected value wraps to 2.760.
        for (int i = 0; i < 11; i++) {
            t.drag(200, 0);
        }
        t.frame();
        assertEquals((PI - Math.toRadians(40) + 6.6) % (2 * PI), t.player.model.yaw, 1e-4);
    }

    @Test
    public void pluginAndModelFollowTheImageType() {
        // A flat image gets no plugin, while a cube image gets CubePlugin but renders on a
        // FlatModel.
        t.play(doc("a", scene("a", "flat", MISSING, "")));
        assertNull(t.player.getCurPlugin());
        t.play(doc("a", scene("a", "cube", MISSING, "")));
        assertTrue(t.player.getCurPlugin() instanceof CubePlugin);
        assertTrue(t.player.model instanceof FlatModel);

        // The wangle type pairs its plugin with a SphereModel and switches the player to the
        // wide-angle view mode.
        t.play(doc("a", scene("a", "wangle", MISSING, "")));
        assertTrue(t.player.getCurPlugin() instanceof WideAngleImgPLugin);
        assertTrue(t.player.model instanceof SphereModel);
        assertEquals(ViewMode.VIEWMODEL_WIDE_ANGLE, t.player.getPlayer_viewmodel());

        t.play(doc("a", scene("a", "video", MISSING, "")));
        assertTrue(t.player.getCurPlugin() instanceof VideoPlugin);

        // These scenes are written inline because the scene helper cannot add device or rectdata
        // attributes; device 360 picks a FisheyeMesh.
        t.play(doc("a", "<scene name=\"a\"><preview url=\"\"/><image type=\"sphere\" url=\"" + MISSING + "\" device=\"360\"/></scene>"));
        assertTrue(t.player.model instanceof FisheyeMesh);

        // A rectdata attribute on a sphere image picks a TiledPanoramaMesh.
        t.play(doc("a", "<scene name=\"a\"><preview url=\"\"/><image type=\"sphere\" url=\"" + MISSING + "\" rectdata=\"0,0,8,4\"/></scene>"));
        assertTrue(t.player.model instanceof TiledPanoramaMesh);
    }
}
