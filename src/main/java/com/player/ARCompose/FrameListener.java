package com.player.ARCompose;

/**
 * Called on the ARCompose handler thread for every native event.
 */
public interface FrameListener {
    /**
     * Event callback for the ARCompose class.
     * @param percent the event argument reported by the native side
     */
    void onFrame(int percent);
}
