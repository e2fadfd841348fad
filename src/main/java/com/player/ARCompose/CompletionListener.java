package com.player.ARCompose;

/**
 * Called on the ARCompose handler thread for every native event, not only at the end.
 */
public interface CompletionListener {
    /**
     * Event callback for the ARCompose class.
     */
    void onCompleted();
}
