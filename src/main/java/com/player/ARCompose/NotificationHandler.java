/*
 * Delivers ARCompose events on a chosen Looper thread: ARCompose queues Messages whose what is an
 * event code and whose arg1 is the event argument, and handleMessage sends them on to the
 * listeners it reads from the compose instance at that moment. The instance is held only weakly,
 * so queued messages do not keep it from being collected; once it is gone, later messages are
 * logged and dropped.
 */
package com.player.ARCompose;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class NotificationHandler extends Handler {
    private WeakReference<ARCompose> composeRef;

    public NotificationHandler(ARCompose compose, Looper looper) {
        super(looper);
        composeRef = new WeakReference<>(compose);
    }

    @Override
    public void handleMessage(Message msg) {
        ARCompose compose = composeRef.get();
        if (compose == null) {
            Log.w("ARCompose_java", "ARCompose.NotificationHandler handleMessage: " + msg.what + ", but compose not exists now");
            return;
        }

        int event = msg.what;
        Log.d("ARCompose_java", "received notification " + event);
        switch (event) {
            // Start and frame events go to the progress and frame listeners, with the same arg1;
            // only the end event goes to the completion listener.
            case ARCompose.EVENT_START:
            case ARCompose.EVENT_FRAME:
                if (compose.getProgressListener() != null) {
                    compose.getProgressListener().onProgress(msg.arg1);
                }

                if (compose.getFrameListener() != null) {
                    compose.getFrameListener().onFrame(msg.arg1);
                }
                break;
            case ARCompose.EVENT_END:
                if (compose.getCompletionListener() != null) {
                    compose.getCompletionListener().onCompleted();
                }
                break;
            default:
                // Unknown codes are only logged; no listener is called, and msg.arg2 is not read
                // by any case.
                Log.e("ARCompose_java", "unknown notification from native compose instance: " + event);
                break;
        }
    }
}
