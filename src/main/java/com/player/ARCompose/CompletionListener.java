package com.player.ARCompose;

/**
 * Called on the ARCompose handler thread for the native end event.
 */
public interface CompletionListener {
    /**
     * Event callback for the ARCompose class.
     */
    void onCompleted();
}
