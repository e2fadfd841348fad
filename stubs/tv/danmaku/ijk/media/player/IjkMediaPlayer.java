/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player). The real class drives a
 * native FFmpeg decoder that can't be had here, so this one decodes nothing: it keeps the player
 * state (prepared, playing, paused, stopped), checks that a local source exists, reports prepared
 * on the main looper, and keeps a play clock. Video size is 0 and metadata is empty, so no frame
 * ever reaches the Surface. Replace it with the real ijkplayer-java and its native libraries.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IjkMediaMeta meta = new IjkMediaMeta();
    private OnPreparedListener onPrepared;
    /**
     * Stored but never called here; the real player reports completion, errors, info and buffering
     * through these listeners.
     */
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnBufferingUpdateListener onBufferingUpdate;
    private Uri source;
    private boolean prepared, playing, released;
    private long position, startedAt;

    public static void native_setLogLevel(int level) {
    }

    /**
     * Options are dropped here; the real player hands them to its FFmpeg decoder.
     */
    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ((scheme == null || scheme.equals("file")) && !new File(uri.getPath()).exists()) {
            throw new FileNotFoundException(uri.toString());
        }
        source = uri;
    }

    public void setSurface(Surface surface) {
    }

    /**
     * Ignored; playback here never ends, so nothing loops.
     */
    public void setLooping(boolean looping) {
    }

    public void setVolume(float left, float right) {
    }

    public void prepareAsync() {
        if (source == null) {
            throw new IllegalStateException("no data source");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || source == null) {
                    return;
                }
                prepared = true;
                if (onPrepared != null) {
                    onPrepared.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (prepared && !playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    /** 0: without a demuxer the length is unknown, as for a live stream. */
    public long getDuration() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    public IjkMediaMeta getMediaMeta() {
        return meta;
    }

    public void reset() {
        stop();
        position = 0;
        source = null;
    }

    public void release() {
        reset();
        released = true;
        resetListeners();
    }

    public void resetListeners() {
        onPrepared = null;
        onCompletion = null;
        onError = null;
        onInfo = null;
        onBufferingUpdate = null;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdate = l;
    }
}
