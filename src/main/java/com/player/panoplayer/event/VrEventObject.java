/*
 * Holds one hotspot's gaze state, which TriggerDetector reads and updates each frame: target yaw
 * and pitch, accumulated process in milliseconds, and the last frame's timestamp. Its handlers
 * post view changes through a Handler made with no Looper argument. That Handler binds to the
 * constructing thread's Looper, so objects must be created on a thread that has one.
 */
package com.player.panoplayer.event;

import android.os.Handler;

import com.player.panoplayer.hotpot.HotspotView;

public class VrEventObject {

    public float yaw = 0;
    public float pitch = 0;
    public float process = 0;
    public HotspotView hsvView;
    public long currenttime = 0;
    public boolean checkrange = false;

    protected Handler handler = new Handler();

    public VrEventObject(HotspotView hsv) {
        hsvView = hsv;
        // A snapshot taken at construction. TriggerDetector reads the hotspot's live checkrange
        // instead.
        checkrange = hsvView.getHotspot().checkrange;

    }

    public void vrEventTimerCallHandler() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Hotspots with the "onover" role get hover on; others with _onclick get
                // setTargetViewAnimate(false).
                if (hsvView.getHotspot().role.equals("onover")) {
                    hsvView.handleMouseOverEvent(true);
                } else if (hsvView.getHotspot()._onclick) {
                    hsvView.setTargetViewAnimate(false);
                }
            }
        });
    }


    public void vrEventTimerCompleteHandler() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hsvView.dispatchHotpotEvent();
            }
        });
    }

    public void vrEventTimerCancelHandler() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hsvView.getHotspot().role.equals("onover")) {
                    hsvView.handleMouseOverEvent(false);
                }
            }
        });
    }
}
