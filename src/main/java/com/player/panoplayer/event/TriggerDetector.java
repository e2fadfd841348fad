/*
 * render is called for each eye pass, and only the left-eye pass in VR mode does work. For each
 * registered VrEventObject it compares the view centre with the hotspot's yaw and pitch and adds
 * the elapsed milliseconds to process. It posts call, complete or cancel handlers through the
 * object. Outside VR mode, every object gets a cancel each frame, and its progress is left as it
 * is.
 */
package com.player.panoplayer.event;

import android.graphics.PointF;

import com.player.math.PanoRenderer.RenderModeType;
import com.player.panoplayer.PanoPlayer;
import com.player.util.ViewMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles gaze selection in VR mode. Keeping a hotspot at the view centre for TIMER_COUNT
 * milliseconds (3000) fires it.
 */
public class TriggerDetector {
    public final int TIMER_COUNT = 3000;
    public List<VrEventObject> vrEventObjectlist;
    PanoPlayer mpanoplayer;

    public TriggerDetector(PanoPlayer mpanoplayer) {
        this.vrEventObjectlist = new ArrayList<VrEventObject>();
        this.mpanoplayer = mpanoplayer;
    }

    public void addVrEvent(VrEventObject vrEventObject) {
        vrEventObjectlist.add(vrEventObject);
    }

    /**
     * Matches by reference and removes only the first match, so an object added twice needs two
     * calls.
     */
    public void removeVrEventListener(VrEventObject vrEventObject) {
        for (int i = 0; i < vrEventObjectlist.size(); i++) {
            if (vrEventObjectlist.get(i) == vrEventObject) {
                vrEventObjectlist.remove(vrEventObjectlist.get(i));
                return;
            }
        }
    }

    public void clear() {
        if (vrEventObjectlist == null || vrEventObjectlist.size() == 0)
            return;
        // Calling removeAll with the list itself empties it.
        vrEventObjectlist.removeAll(vrEventObjectlist);
    }

    private boolean isGazingAt(float targetYaw, float targetPitch,
                               RenderModeType renderMode, int targetHotViewHeight) {
        // Returning false for the right eye and when there is no model means gaze is tested once
        // per stereo frame.
        if (mpanoplayer.model == null
                || renderMode != RenderModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE){

            return false;
        }


        PointF modelPt = mpanoplayer.getCenterYawAndPitchPoint(renderMode,targetHotViewHeight);

        float modelX = modelPt.x;
        float modelY = modelPt.y;

        // Tolerance is 0.1 on each axis. For example, a centre yaw of 10.05 against a hotspot at
        // 10.0 passes, and 10.2 fails.
        if(Math.abs(modelX - targetYaw) < 0.1F && Math.abs(modelY - targetPitch)< 0.1F)
            return true;
        else
            return false;
    }

    public void render(RenderModeType renderMode) {
        if (mpanoplayer.getViewMode() != ViewMode.VIEWMODE_VR) {
            int index = 0;
            for (index = 0; index < vrEventObjectlist.size(); index++) {
                vrEventObjectlist.get(index).vrEventTimerCancelHandler();
            }
            return;
        }

        if (renderMode != RenderModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE)
            return;
        for (int i = 0; i < vrEventObjectlist.size(); i++) {
            VrEventObject vrEventObject = vrEventObjectlist.get(i);
            if (vrEventObject == null)
                continue;
            int targetHotViewHeight = 0;
            if (vrEventObject.hsvView.yoffset != 0) {
                // yoffset moves the target height up from half the view. For example, height 1000
                // with yoffset 100 gives 400; with yoffset 0 it gives 500.
                targetHotViewHeight = (int) ((mpanoplayer.getHeight() / 2) - vrEventObject.hsvView.yoffset);
            } else {
                targetHotViewHeight = mpanoplayer.getHeight() / 2;
            }

            if (isGazingAt(vrEventObject.yaw, vrEventObject.pitch,
                    renderMode, targetHotViewHeight)) {
                // Zero marks the first frame, so seeding it here makes the first added delta 0.
                if(vrEventObject.currenttime == 0){
                    vrEventObject.currenttime = System.currentTimeMillis();
                }
                // process keeps its value when the gaze leaves; only firing and the two cases
                // below reset it.
                vrEventObject.process += (System.currentTimeMillis() - vrEventObject.currenttime);
                // A hidden copy or a checkrange hotspot is kept at zero, so it never fires,
                // although the call handler still runs.
                if (vrEventObject.hsvView.getHotspot().copyhidden)
                    vrEventObject.process = 0;
                if(!vrEventObject.hsvView.getHotspot().copyhidden && vrEventObject.hsvView.getHotspot().checkrange)
                    vrEventObject.process = 0;

                // At about 16 ms per frame, 3000 takes roughly 188 gazed frames. Returning here
                // skips the rest of the list for this frame and leaves their timestamps
                // unrefreshed.
                if (vrEventObject.process >= TIMER_COUNT) {
                    vrEventObject.process = 0;
                    vrEventObject.vrEventTimerCompleteHandler();
                    return;
                }

                vrEventObject.vrEventTimerCallHandler();
            } else {
                vrEventObject.vrEventTimerCancelHandler();
            }
            // Refreshed for every object each frame, gazed or not, so the next delta covers only
            // one frame.
            vrEventObject.currenttime = System.currentTimeMillis();
        }

    }

}
