package com.player.ARCompose;

/**
 * Called on the ARCompose handler thread for the native start and frame events.
 */
public interface ProgressListener {
    /**
     * Event callback for the ARCompose class.
     * @param percent the event argument reported by the native side
     */
    void onProgress(int percent);
}
