package com.player.ARCompose;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Delivers native events to the listeners on the looper given at construction.
 */
public class NotificationHandler extends Handler {
    /**
     * A weak reference, so queued messages do not keep the composer alive.
     */
    private WeakReference<ARCompose> composeRef;

    public NotificationHandler(ARCompose compose, Looper looper) {
        super(looper);
        composeRef = new WeakReference<>(compose);
    }

    @Override
    public void handleMessage(Message msg) {
        ARCompose compose = composeRef.get();
        // The composer may be collected while messages are still queued. Such messages are logged
        // and dropped.
        if (compose == null) {
            Log.w("ARCompose_java", "ARCompose.NotificationHandler handleMessage: " + msg.what + ", but compose not exists now");
            return;
        }

        int event = msg.what;
        Log.d("ARCompose_java", "received notification " + event);
        switch (event) {
            // All three event codes run the same code. Every set listener is called for every
            // event, in the order progress, completion, then frame, and the same arg1 goes to both
            // onProgress and onFrame.
            case 1:
            case 2:
            case 3:
                if (compose.getProgressListener() != null) {
                    compose.getProgressListener().onProgress(msg.arg1);
                }

                if (compose.getCompletionListener() != null) {
                    compose.getCompletionListener().onCompleted();
                }

                if (compose.getFrameListener() != null) {
                    compose.getFrameListener().onFrame(msg.arg1);
                }
                break;
            default:
                Log.e("ARCompose_java", "unknown notification from native compose instance: " + event);
                break;
        }
    }
}
