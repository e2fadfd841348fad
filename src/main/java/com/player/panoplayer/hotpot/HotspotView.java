/*
 * Base view for one hotspot: it keeps the hotspot's size, projects its sphere angles to screen
 * coordinates and handles taps and gaze. initEvent wires a click listener on clickView, which a
 * subclass sets in initViews, and registers a gaze target when the hotspot has an event type.
 * dispatchHotpotEvent notifies the player's listener and then runs the link or image action.
 * HotRender selects the default, left-eye or right-eye pass. Each pass posts its work to the
 * handler, projects ath/atv through the player and ends in updatePosition, which decides
 * visibility. The eye passes also clip the view at the middle of the screen.
 */
package com.player.panoplayer.hotpot;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.player.math.PanoRenderer.RenderModeType;
import com.player.render.BasePanoramaRenderer;
import com.player.data.panoramas.Hotspot;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.event.VrEventObject;
import com.player.util.ViewMode;

import org.json.JSONException;
import org.json.JSONObject;

public class HotspotView extends RelativeLayout {
    protected Context mcontext;
    protected PanoPlayer mpanoplayer;

    protected View clickView;
    View view;
    protected Hotspot hotspot;

    /**
     * sw and sh are the content size in pixels; positions subtract half of each so the view is
     * centred on the projected point.
     */
    protected int sw, sh;

    protected View contentview1;
    public HorizontalScrollView scrollview;

    /**
     * This is the maximum of the gaze progress ring, so progress values are counts out of 3000.
     */
    public final int TIMER_COUNT = 3000;

    String basePath;
    int mode = 0;
    protected Handler handler = new Handler();
    int maskW = 0, maskH = 0;

    protected ViewMode viewmodel_tmp;
    boolean gyro;

    /**
     * In the eye passes this is added both to the height given to the projection and to the
     * resulting y.
     */
    public float yoffset = 0;
    VrEventObject gazeObject;

    public HotspotView(Context context) {
        super(context);
        mcontext = context;
    }

    public HotspotView(Context context, PanoPlayer panoPlayer, Hotspot hotspot) {
        super(context);
        this.mcontext = context;
        this.mpanoplayer = panoPlayer;
        this.hotspot = hotspot;
    }

    public HotspotView(Context context, PanoPlayer panoPlayer, Hotspot hotspot, String basePath) {
        super(context);
        this.mcontext = context;
        this.mpanoplayer = panoPlayer;
        this.hotspot = hotspot;
        this.basePath = basePath;
    }

    protected void initViews() {

    }

    protected View getHotClickedView() {
        return clickView;
    }

    public Hotspot getHotspot() {
        return this.hotspot;
    }

    /**
     * Call this after initViews; a null clickView only skips the click listener, and gaze
     * registration still happens.
     */
    public void initEvent() {
        View clickedView = getHotClickedView();
        if (clickedView != null) {
            clickedView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchHotpotEvent();
                }
            });
        }

        // Gaze is registered only when the hotspot has an event type. The yaw adds 90 degrees,
        // plus another 90 for a BasePanoramaRenderer model, to match the offset used in Render.
        // For example, ath 200 gives 380, (380 + 360) % 360 = 20 degrees, about 0.349 radians.
        if (!hotspot.eventtype.equals("")) {
            float yaw = hotspot.ath + 90 + (mpanoplayer.model instanceof BasePanoramaRenderer ? 90 : 0);
            yaw = (float) Math.toRadians((yaw + 360) % 360);

            float pitch = hotspot.atv;
            // Pitch is atv converted to radians without any offset.
            pitch = (float) Math.toRadians(pitch);

            gazeObject = new VrEventObject(this);
            gazeObject.yaw = yaw;
            gazeObject.pitch = pitch;
            mpanoplayer.getTriggerDetector().addVrEvent(gazeObject);
        }
    }

    public void dispatchHotpotEvent() {
        if (mpanoplayer.getHotpotListener() != null) {
            mpanoplayer.getHotpotListener().PanoPlayOnTapBeforeHotPot(hotspot);
        }
        // Each handler checks the event type itself, so at most one of them acts on a given tap.
        handleLinkEvent();
        handleImageEvent();
    }

    private void handleLinkEvent() {
        if (hotspot.eventtype.equals("link")) {
            //url:eventarg
            String target = null;
            try {
                JSONObject obj = new JSONObject(hotspot.eventarg);
                if (obj.has("target")) {
                    target = obj.getString("target");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (target != null && !target.equals("")) {
                // The view mode and gyro setting are saved before loadPano and restored
                // afterwards, so following a link keeps the current viewing state.
                viewmodel_tmp = mpanoplayer.getPlayer_viewmodel();
                gyro = mpanoplayer.getGyroEnable();

                mpanoplayer.loadPano(target);

                if (mpanoplayer.getHotpotListener() != null) {
                    mpanoplayer.getHotpotListener().PanoPlayOnTapAfterHotPot(hotspot, target);
                }
                mpanoplayer.setViewMode(viewmodel_tmp);
                mpanoplayer.setGyroEnable(gyro);
            }
        }
    }

    private void handleImageEvent() {
        if (hotspot.eventtype.equals("img")) {
            // An image event hides this hotspot and shows the hotspot named by target. The
            // listener gets a null target because no panorama is loaded.
            hotspot.copyhidden = true;

            String targetName = null;
            try {
                JSONObject obj = new JSONObject(hotspot.eventarg);
                if (obj.has("target")) {
                    targetName = obj.getString("target");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mpanoplayer.getHotpotListener() != null) {
                mpanoplayer.getHotpotListener().PanoPlayOnTapAfterHotPot(hotspot, null);
            }
            // Every entry with this hotspot's name is hidden and every entry with the target's
            // name is shown. If both names match the same entry, the later step wins and it stays
            // shown.
            for (int i = 0; i < mpanoplayer.getCurrentPanoramaData().hotspotList.size(); i++) {
                if (mpanoplayer.getCurrentPanoramaData().hotspotList.get(i).name.equals("null"))
                    continue;
                if (mpanoplayer.getCurrentPanoramaData().hotspotList.get(i).name.equals(hotspot.name)) {
                    mpanoplayer.getCurrentPanoramaData().hotspotList.get(i).copyhidden = true;
                }

                if (mpanoplayer.getCurrentPanoramaData().hotspotList.get(i).name.equals("null"))
                    continue;
                // A missing target leaves targetName null, so equals never matches and no hotspot
                // is shown.
                if (mpanoplayer.getCurrentPanoramaData().hotspotList.get(i).name.equals(targetName)) {
                    mpanoplayer.getCurrentPanoramaData().hotspotList.get(i).copyhidden = false;
                }
            }
        }
    }

    /**
     * This does nothing in the base class; a subclass with a progress ring overrides it.
     */
    public void SetMaskProcess(int progress) {
    }

    /** Gaze over an "onover" hotspot shows it hovered. */
    public void handleMouseOverEvent(boolean over) {
        setHovered(over);
    }

    /** Shows the gaze time so far on the progress ring; stop hides it. */
    public void setTargetViewAnimate(boolean stop) {
        // A null gazeObject, meaning the hotspot has no event type, always passes 0, which hides
        // the ring.
        SetMaskProcess(stop || gazeObject == null ? 0 : (int) gazeObject.process);
    }

    public void HotRender(RenderModeType renderModeType) {
        if (renderModeType == RenderModeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE) {
            Render();
        } else if (renderModeType == RenderModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE) {
            RenderLeft();
        } else if (renderModeType == RenderModeType.GLPLAYERRENDERMODELTYPE_RIGHTEYE) {
            RenderRight();
        }
    }


    public void Render() {
        handler.post(new Runnable() {
            public void run() {
                if (mpanoplayer != null) {
                    PointF point;

                    // A BasePanoramaRenderer model is projected with ath + 90, the same offset
                    // initEvent adds to the gaze yaw.
                    if (mpanoplayer.model instanceof BasePanoramaRenderer) {
                        point = mpanoplayer.calWinPointByDeg(hotspot.ath + 90, hotspot.atv, sw, sh);
                    } else {
                        point = mpanoplayer.calWinPointByDeg(hotspot.ath, hotspot.atv, sw, sh);
                    }
                    updatePosition(point);
                }
            }
        });
    }

    public void RenderLeft() {
        handler.post(new Runnable() {
            public void run() {
                if (mpanoplayer != null) {
                    PointF point;

                    if (mpanoplayer.model instanceof BasePanoramaRenderer) {
                        point = mpanoplayer.calWinPointByDegLeftEye(hotspot.ath + 90, hotspot.atv, sw, sh + (int) yoffset);
                    } else {
                        point = mpanoplayer.calWinPointByDegLeftEye(hotspot.ath, hotspot.atv, sw, sh + (int) yoffset);
                    }
                    point.y = point.y + yoffset;
                    updatePosition(point);
                    // The left eye owns the left half of the screen, so the width is cut where the
                    // content crosses the middle. With screenWidth 1080, sw 100 and point.x 500,
                    // tmpW is 540 + 50 - 500 = 90: the left edge at 450 plus 90 reaches 540. A
                    // negative width hides the view, even though updatePosition may just have
                    // shown it.
                    if (point.x != Integer.MIN_VALUE && point.x + sw >= mpanoplayer.model.screenWidth / 2) {
                        int tmpW = mpanoplayer.model.screenWidth / 2 + sw / 2 - (int) point.x;
                        if (tmpW < 0) {
                            setVisibility(View.GONE);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tmpW, sh);
                            scrollview.setLayoutParams(layoutParams);
                        }
                    } else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sw, sh);
                        scrollview.setLayoutParams(layoutParams);
                    }
                }
            }
        });
    }


    public void RenderRight() {
        handler.post(new Runnable() {
            public void run() {
                if (mpanoplayer != null) {
                    PointF point;
                    if (mpanoplayer.model instanceof BasePanoramaRenderer) {
                        point = mpanoplayer.calWinPointByDegRightEye(hotspot.ath + 90, hotspot.atv, sw, sh + (int) yoffset);
                    } else {
                        point = mpanoplayer.calWinPointByDegRightEye(hotspot.ath, hotspot.atv, sw, sh + (int) yoffset);
                    }
                    point.y = point.y + yoffset;
                    updatePosition(point);

                    // The right eye owns the right half. contentw is how far the content extends
                    // past the middle: with middle 540, sw 100 and point.x 560, it is 560 + 50 -
                    // 540 = 70. The scroll view is then 70 wide, and both its scroll and its x
                    // offset are 30, so the right 70 pixels of content stay aligned with the
                    // screen.
                    if (point.x != Integer.MIN_VALUE && point.x + sw / 2 >= mpanoplayer.model.screenWidth / 2) {
                        int contentw = (int) (point.x + sw / 2 - mpanoplayer.model.screenWidth / 2);
                        if (contentw >= sw) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sw, sh);
                            scrollview.setLayoutParams(layoutParams);
                            scrollview.scrollTo(0, 0);
                            scrollview.setX(0);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentw, sh);
                            scrollview.setLayoutParams(layoutParams);
                            scrollview.scrollTo(sw - contentw, 0);
                            scrollview.setX(sw - contentw);
                        }
                    } else {
                        // This branch covers content lying wholly in the left half and the
                        // off-screen x of Integer.MIN_VALUE.
                        setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * The checks run in this order: flat, line-flat, fisheye and little-planet modes hide every
     * hotspot; then a copyhidden hotspot is hidden; then a VR-tiles hotspot outside VR mode is
     * hidden; then a point with both coordinates at Integer.MIN_VALUE is hidden. Only after all of
     * these does the view become visible.
     */
    final void updatePosition(PointF point) {
        if (mpanoplayer.getPlayer_viewmodel() == ViewMode.VIEWMODE_PLANE ||
                mpanoplayer.getPlayer_viewmodel() == ViewMode.VIEWMODEL_LINEFLAT ||
                mpanoplayer.getPlayer_viewmodel() == ViewMode.VIEWMODE_FISHEYE ||
                mpanoplayer.getPlayer_viewmodel() == ViewMode.VIEWMODE_LITTLEPLANET) {
            setVisibility(View.GONE);
        } else {
            if (hotspot.copyhidden) {
                setVisibility(View.GONE);
            } else {
                if (hotspot.isvrtiles && mpanoplayer.getPlayer_viewmodel() != ViewMode.VIEWMODE_VR) {
                    setVisibility(View.GONE);
                } else {
                    if (point.x == Integer.MIN_VALUE && point.y == Integer.MIN_VALUE) {
                        setVisibility(View.GONE);
                    } else {
                        // While sw and sh are 0 the view's top-left corner sits on the point
                        // instead of its centre.
                        setY(point.y - sh / 2);
                        setX(point.x - sw / 2);
                        setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * This does nothing here; HotspotManager calls it on the normal-pass views when clearing.
     */
    public void release() {

    }
}
