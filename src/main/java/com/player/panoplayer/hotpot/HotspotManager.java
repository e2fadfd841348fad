/*
 * Creates and drives the on-screen hotspot views for one panorama. AddPanoData builds two views
 * per hotspot, one for the normal and left-eye passes and one for the right-eye pass, and adds
 * both, hidden, to the player's hotspot layout. Render is called with the current eye mode and
 * forwards to HotRender on the matching set of views. ClearHot empties both maps and the layout
 * before new data is loaded.
 */
package com.player.panoplayer.hotpot;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.player.math.PanoRenderer.RenderModeType;
import com.player.data.panoramas.Hotspot;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Every hotspot gets two views: one for the normal/left-eye pass (hotspotViews) and one for the
 * right-eye pass (hotspotViewsVR). Both share a single PointF for position.
 */
public class HotspotManager {

    Context mcontext;
    PanoramaData mdata;
    String basepath;
    PanoPlayer panoPlayer;
    RelativeLayout layout;

    /**
     * ConcurrentHashMap lets ClearHot remove entries while iterating over keySet without a
     * ConcurrentModificationException.
     */
    ConcurrentHashMap<HotspotView, PointF> hotspotViews;
    ConcurrentHashMap<HotspotView, PointF> hotspotViewsVR;
    /**
     * This Handler is bound to the Looper of the thread that constructs the manager, so the
     * visibility changes posted in Render run on that thread.
     */
    Handler handler = new Handler();

    public HotspotManager(Context context, PanoPlayer instance) {
        this.mcontext = context;
        this.panoPlayer = instance;
        hotspotViews = new ConcurrentHashMap<HotspotView, PointF>();
        hotspotViewsVR = new ConcurrentHashMap<HotspotView, PointF>();
    }

    /**
     * Call this before AddPanoData: each view reads basePath in its constructor to resolve image
     * paths.
     */
    public void setBasepath(String path) {
        basepath = path;
    }

    public void AddPanoData(PanoramaData panoramaData) {
        this.mdata = panoramaData;

        // When the player has no hotspot layout, no views are created, but mdata is still
        // replaced.
        if (panoPlayer.getHotLayout() != null) {
            layout = panoPlayer.getHotLayout();

            for (int i = 0; i < mdata.hotspotList.size(); i++) {
                // Entries whose name is the literal string "null" get no views.
                if (mdata.hotspotList.get(i).name.equals("null")) continue;

                addHotspot(mdata.hotspotList.get(i));

            }
        }
    }

    private void addHotspot(Hotspot hotspot) {

        //初始化style的主体 层 hotspotview
        HotspotView hotspotView = createHotspotView(hotspot);

        //计算主体层在球面的位置
        PointF position = new PointF(hotspot.ath, hotspot.atv);

        //视图显示
        hotspotView.setVisibility(View.GONE);
        // Views start hidden and become visible only once a render pass positions them on screen.
        layout.addView(hotspotView);

        // put map
        hotspotViews.put(hotspotView, position);

        //这里如果是VR模式需要单独处理 两块Holder
        HotspotView hotspotViewVR = createHotspotView(hotspot);
        hotspotViewVR.setVisibility(View.GONE);
        layout.addView(hotspotViewVR);
        // The same PointF instance is stored in both maps, so both views of a hotspot share one
        // position object.
        hotspotViewsVR.put(hotspotViewVR, position);
    }

    private HotspotView createHotspotView(Hotspot hotspot) {
        // Any style other than "graphic" or "linkpoint" gets the default view.
        if (hotspot.style.equals("graphic")) {
            return new HotpotGraphicStyleView(mcontext, panoPlayer, hotspot, basepath);
        } else if (hotspot.style.equals("linkpoint")) {
            return new HotpotLinkPointStyleView(mcontext, panoPlayer, hotspot, basepath);
        } else {
            return new HotpotDefaultStyleView(mcontext, panoPlayer, hotspot, basepath);
        }
    }

    public void Render(RenderModeType renderModeType) {
        // With no normal-pass views, every mode returns here, including the right-eye pass.
        if (hotspotViews == null || hotspotViews.size() == 0) return;

        // The default pass first hides every right-eye view, then positions the normal views. The
        // left-eye pass positions only the normal views, and the right-eye pass only the right-eye
        // views.
        if (renderModeType == RenderModeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE) {

            if (hotspotViewsVR != null && hotspotViewsVR.size() != 0) {
                for (final HotspotView view : hotspotViewsVR.keySet()) {
                    handler.post(new Runnable() {
                        public void run() {
                            view.setVisibility(View.GONE);
                        }
                    });
                }
            }
            for (HotspotView view : hotspotViews.keySet()) {
                view.HotRender(renderModeType);
            }
        } else if (renderModeType == RenderModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE) {
            for (HotspotView view : hotspotViews.keySet()) {
                view.HotRender(renderModeType);
            }
        }
        if (renderModeType == RenderModeType.GLPLAYERRENDERMODELTYPE_RIGHTEYE) {
            if (hotspotViewsVR != null && hotspotViewsVR.size() != 0) {
                for (HotspotView view : hotspotViewsVR.keySet()) {
                    view.HotRender(renderModeType);
                }
            }
        }
    }

    //ClearHot
    public void ClearHot() {
        if (hotspotViews == null || layout == null) return;

        // Right-eye entries are dropped without calling release; only the normal-pass views are
        // released.
        if (hotspotViewsVR != null && hotspotViewsVR.size() != 0) {
            for (HotspotView view : hotspotViewsVR.keySet()) {
                hotspotViewsVR.remove(view);
            }
        }

        for (HotspotView view : hotspotViews.keySet()) {
            hotspotViews.remove(view);
            view.release();
        }

        mdata = null;

        // removeAllViews detaches both sets of views from the shared layout.
        if (layout.getChildCount() != 0) {
            layout.removeAllViews();
        }
    }
}
