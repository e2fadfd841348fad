/*
 * Wraps a native engine behind plain Java calls: each public method forwards to a native method,
 * and native events come back through notifyEvent as Messages queued on a NotificationHandler
 * bound to a Looper. The handler reads the progress, frame and completion listeners from this
 * object when it handles each message, so listeners can be set at any point after construction.
 * nativeCreate runs first in the constructor, and release records that the instance was released
 * so finalize calls it only when the caller never did.
 */
package com.player.ARCompose;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class ARCompose {
    private static final String TAG = "ARCompose_java";

    /**
     * Event codes passed as Message.what; the native side sends the same values, and
     * NotificationHandler matches them.
     */
    static final int EVENT_START = 1;
    static final int EVENT_FRAME = 2;
    static final int EVENT_END = 3;

    private long nativeHandle;
    private NotificationHandler notificationHandler;
    private CompletionListener completionListener;
    private ProgressListener progressListener;
    private FrameListener frameListener;

    /**
     * Set only by release; finalize checks it so an instance dropped without release still gets
     * nativeRelease during garbage collection.
     */
    private boolean released;

    public ARCompose(Looper looper) {
        nativeCreate();
        // Without a looper, use the calling thread's looper, else the main looper
        if (looper == null) {
            if (Looper.myLooper() != null) {
                looper = Looper.myLooper();
            } else {
                looper = Looper.getMainLooper();
            }
        }
        // Created last, after the looper choice; every event is handled on this looper's thread,
        // not on the thread that produced it.
        notificationHandler = new NotificationHandler(this, looper);
    }

    // Posts a native event to the notification handler
    private void notifyEvent(int what, int arg1, int arg2) {
        Log.d(TAG, String.format("notifyEvent: what=%d, arg1=%d, arg2=%d", what, arg1, arg2));
        // obtainMessage takes a pooled Message carrying the event code and both arguments;
        // sendMessage only queues it, so listener code runs later on the handler's looper thread.
        Message msg = notificationHandler.obtainMessage(what, arg1, arg2);
        notificationHandler.sendMessage(msg);
    }

    @Override
    protected void finalize() {
        // released is true only after an explicit release, so a normal shutdown never releases
        // twice through this path.
        if (!released) {
            Log.e(TAG, "finalize: not released");
            release();
        }

        try {
            super.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void open() {
        Log.i(TAG, "open");
        nativeOpen();
    }

    public void release() {
        Log.i(TAG, "release");
        nativeRelease();
        released = true;
    }

    public void reset() {
        Log.i(TAG, "reset");
        nativeReset();
    }

    public void setDataSource(String url, String format) {
        nativeSetDataSource(url, null, format);
    }

    public void setDataSource(String url, String format, String audio_format) {
        nativeSetDataSource(url, format, audio_format);
    }

    public void setOutput(String dest) {
        nativeSetOutput(dest);
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public CompletionListener getCompletionListener() {
        return completionListener;
    }

    public FrameListener getFrameListener() {
        return frameListener;
    }

    /**
     * Listeners are looked up when each message is handled, not when it is posted, so a listener
     * swapped in between the two receives the already queued event.
     */
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    public void setOption(String options) {
        nativeSetOption(options);
    }

    public int waitFinish() {
        Log.i(TAG, "wait");
        return nativeWait();
    }

    private native void nativeCreate();

    private native void nativeOpen();

    private native void nativeRelease();

    private native void nativeReset();

    private native void nativeSetDataSource(String url, String format, String audio);

    private native void nativeSetOutput(String dest);

    private native int nativeWait();

    private native void nativeSetOption(String options);

    static {
        // These run once, when the class is initialized and before any native method can be
        // called; if a library cannot be loaded, class initialization fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("c++_shared");
        System.loadLibrary("arffmpeg");
        System.loadLibrary("arcompose");
        Log.i(TAG, "arffmpeg and arcompose native libs loaded");
    }
}
