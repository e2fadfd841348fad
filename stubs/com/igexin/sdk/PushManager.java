// Stand-in for the Getui push SDK's PushManager (a push service is not rebuilt): initialize
// records the context; with no push service there is no client id, no message and no receipt.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    /** Sends a delivery receipt; there is no push service to send it to, so it is not sent. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return false;
    }
}
