/*
 * Connects an IjkMediaPlayer to the GL scene. prepare registers this object for every player
 * callback and prepares asynchronously; onPrepared marks the plane ready, runs the playback
 * listener and starts playing. The decoder's output Surface is made lazily by drawFrame on the GL
 * thread, so no frame arrives before the first drawFrame. The frame callback only raises
 * frameAvailable, and drawFrame consumes it. release queues the GL deletions onto player.events,
 * so it need not run on the GL thread.
 */
package com.player.math;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayer.PanoPlayerErrorStatus;
import com.player.panoplayer.PanoPlayer.PanoVideoPluginStatus;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a video into an external (OES) texture for the models to draw. The player decodes into a
 * Surface over a SurfaceTexture; drawFrame, on the GL thread, latches the newest frame and binds
 * the texture. Playback states and errors go to the video plugin listener.
 */
public class PlaybackPlane implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
		IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener,
		SurfaceTexture.OnFrameAvailableListener {

	/** Runs once the video is prepared, before it starts. */
	public interface PlaybackListener {
		/**
		 * Gets the prepared player before start, so options or a seek set here apply before
		 * playback begins.
		 */
		void run(IMediaPlayer mp);
	}

	private final PanoPlayer player;
	private final Context context;
	private final String url;
	private final IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
	private IPanoPlayerVideoPluginListener videoListener;
	private PlaybackListener playbackListener;
	/**
	 * Set false by prepare, reset and release, and true by onPrepared. It is volatile because it
	 * is read on other threads, such as the GL thread in getCurrentFrame.
	 */
	private volatile boolean ready;
	/**
	 * Raised from the SurfaceTexture callback and cleared by drawFrame on the GL thread.
	 */
	private volatile boolean frameAvailable;
	/**
	 * The last percent passed to onBufferingUpdate.
	 */
	private int bufferingPercent;
	/**
	 * 0 means no texture yet. drawFrame creates one, and release sets this back to 0.
	 */
	private int textureId;
	private SurfaceTexture surfaceTexture;
	private Surface surface;
	/**
	 * Linked on the first getCurrentFrame call and deleted with the texture in release.
	 */
	private int copyProgram;

	public PlaybackPlane(PanoPlayer player, Context context, PanoramaData data) {
		this(player, context, data.image.url);
	}

	public PlaybackPlane(PanoPlayer player, Context context, String path) {
		this.player = player;
		this.context = context;
		this.url = path;
	}

	public void setVideoListener(IPanoPlayerVideoPluginListener listener) {
		videoListener = listener;
	}

	public void setPlaybackListener(PlaybackListener listener) {
		playbackListener = listener;
	}

	private void report(PanoVideoPluginStatus status) {
		if (videoListener != null) {
			videoListener.PluginVideoOnStatusChanged(status);
		}
	}

	private void reportError(PanoPlayerErrorStatus error) {
		if (videoListener != null) {
			videoListener.PluginVideoOnError(error);
		}
	}

	public void prepare() {
		// Cleared first so replay and isReady see the plane as unprepared until onPrepared runs.
		ready = false;
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		try {
			// An IOException from these calls is reported as a network error, and any
			// RuntimeException as a format error.
			mediaPlayer.setDataSource(context, Uri.parse(url));
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			reportError(PanoPlayerErrorStatus.ERRORSTATUS_NERWORK);
		} catch (RuntimeException e) {
			reportError(PanoPlayerErrorStatus.ERRORSTATUS_FORMAT);
		}
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		ready = true;
		report(PanoVideoPluginStatus.VIDEO_STATUS_PREPARED);
		if (playbackListener != null) {
			playbackListener.run(mp);
		}
		// Playback starts as soon as the plane is prepared, after the listener has run.
		start();
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		report(PanoVideoPluginStatus.VIDEO_STATUS_FINISH);
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		// MEDIA_ERROR_IO maps to a network error, and every other error code to a format error.
		reportError(what == IMediaPlayer.MEDIA_ERROR_IO ? PanoPlayerErrorStatus.ERRORSTATUS_NERWORK
				: PanoPlayerErrorStatus.ERRORSTATUS_FORMAT);
		return true;
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
			report(PanoVideoPluginStatus.VIDEO_STATUS_BUFFER_EMPTY);
		} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
			report(PanoVideoPluginStatus.VIDEO_STATUS_PLAYING);
		}
		// false leaves the info unconsumed; only buffering start and end are reported.
		return false;
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		bufferingPercent = percent;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		frameAvailable = true;
	}

	public IjkMediaMeta getMetaData() {
		return mediaPlayer.getMediaMeta();
	}

	public void setLogLevel(int level) {
		IjkMediaPlayer.native_setLogLevel(level);
	}

	public void setOption(int category, String name, String value) {
		mediaPlayer.setOption(category, name, value);
	}

	public void setOption(int category, String name, long value) {
		mediaPlayer.setOption(category, name, value);
	}

	public int getCurPosition() {
		return (int) mediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return (int) mediaPlayer.getDuration();
	}

	/** Milliseconds buffered ahead of the play position. */
	public int getBufferingTime() {
		// Duration times percent gives the buffered end, minus the current position. For example,
		// 60000 ms at 50% is 30000; at position 20000 that leaves 10000 ms. The result is clamped
		// to 0 once playback passes the buffered end.
		return Math.max(0, getDuration() * bufferingPercent / 100 - getCurPosition());
	}

	public int getBufferingPercent() {
		return bufferingPercent;
	}

	public void start() {
		mediaPlayer.start();
		report(PanoVideoPluginStatus.VIDEO_STATUS_PLAYING);
	}

	public void pause() {
		mediaPlayer.pause();
		report(PanoVideoPluginStatus.VIDEO_STATUS_PAUSE);
	}

	public void stop() {
		mediaPlayer.stop();
		report(PanoVideoPluginStatus.VIDEO_STATUS_STOP);
	}

	public void seekTo(int msec) {
		mediaPlayer.seekTo(msec);
	}

	/** Plays again from the start, preparing again when the player was stopped or reset. */
	public void replay() {
		// ready means prepared and not since reset or released, so a seek to 0 and start are
		// enough. Otherwise prepare runs, and onPrepared starts playback.
		if (ready) {
			mediaPlayer.seekTo(0);
			start();
		} else {
			prepare();
		}
	}

	/** Drops the source; with prepareAgain the same url is prepared again at once. */
	public void reset(boolean prepareAgain) {
		ready = false;
		// Returns the player to idle so prepare can set the data source again.
		mediaPlayer.reset();
		report(PanoVideoPluginStatus.VIDEO_STATUS_UNPREPARED);
		if (prepareAgain) {
			prepare();
		}
	}

	public void release() {
		ready = false;
		mediaPlayer.release();
		// drawFrame creates surfaceTexture together with surface, so this check covers both.
		if (surface != null) {
			surface.release();
			surfaceTexture.release();
		}
		// The ids are copied before the fields are cleared, and the deletion runs later as a
		// GL-thread task. textureId 0 means drawFrame never ran, and then getCurrentFrame, which
		// calls drawFrame first, cannot have linked copyProgram either.
		final int[] ids = { textureId, copyProgram };
		if (ids[0] != 0) {
			player.events.add(new EventTask() {
				@Override
				public void run() {
					GLES20.glDeleteTextures(1, ids, 0);
					GLES20.glDeleteProgram(ids[1]);
				}
			});
		}
		// With textureId at 0, a later drawFrame would build a new texture and Surface.
		textureId = 0;
		surface = null;
		report(PanoVideoPluginStatus.VIDEO_STATUS_UNPREPARED);
	}

	public boolean isReady() {
		return ready;
	}

	/** GL thread: makes the decoder's surface on first use, latches the newest frame, binds it. */
	public void drawFrame() {
		// First call: creates the OES texture with linear filtering, a SurfaceTexture on it and a
		// Surface for the decoder.
		if (textureId == 0) {
			int[] ids = new int[1];
			GLES20.glGenTextures(1, ids, 0);
			textureId = ids[0];
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			surfaceTexture = new SurfaceTexture(textureId);
			surfaceTexture.setOnFrameAvailableListener(this);
			surface = new Surface(surfaceTexture);
			mediaPlayer.setSurface(surface);
		}
		if (frameAvailable) {
			// The flag is cleared before the latch, so a frame that arrives during updateTexImage
			// raises it again and is latched next call.
			frameAvailable = false;
			surfaceTexture.updateTexImage();
			if (player.model != null) {
				// Tells the model that video frames are now reaching the texture.
				player.model.playing = true;
			}
		}
		// Binds the texture on every call, on the active texture unit, so the caller's draw
		// samples the video.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
	}

	/**
	 * GL thread: copies the current frame into a bitmap by drawing the texture into a framebuffer
	 * of the video size and reading it back; null until the video size is known.
	 */
	public Bitmap getCurrentFrame() {
		int w = mediaPlayer.getVideoWidth(), h = mediaPlayer.getVideoHeight();
		// Returns null until the plane is prepared and the player reports a positive video size.
		if (!ready || w <= 0 || h <= 0) {
			return null;
		}
		// Makes sure the texture exists and holds the newest frame before the copy.
		drawFrame();
		if (copyProgram == 0) {
			copyProgram = ShaderLoader.linkProgram(
					ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, ShaderLoader.loadVertexShader(context)),
					ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, ShaderLoader.loadFragShaderVi(context)),
					new String[] { "a_Position", "a_TexCoordinate" });
		}
		// A temporary RGBA texture of the video size is the colour target of a temporary
		// framebuffer; both are deleted after the read.
		int[] fb = new int[1], tex = new int[1];
		GLES20.glGenFramebuffers(1, fb, 0);
		GLES20.glGenTextures(1, tex, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, tex[0], 0);
		GLES20.glViewport(0, 0, w, h);
		GLES20.glUseProgram(copyProgram);
		float[] identity = new float[16];
		Matrix.setIdentityM(identity, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(copyProgram, "u_MVPMatrix"), 1, false, identity, 0);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(copyProgram, "u_Scale"), 1f);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		// A full-viewport quad as a triangle strip, with corners (-1,-1), (1,-1), (-1,1), (1,1)
		// and texture coordinates 0..1 in the same order.
		GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, floats(-1, -1, 1, -1, -1, 1, 1, 1));
		GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, floats(0, 0, 1, 0, 0, 1, 1, 1));
		GLES20.glEnableVertexAttribArray(0);
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Four bytes per pixel: 1920x1080 needs 8,294,400 bytes.
		ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
		// Rows come back bottom first, in GL order, and are copied into the bitmap in that order.
		GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		// Rebinds the default framebuffer before the temporaries are deleted.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glDeleteFramebuffers(1, fb, 0);
		GLES20.glDeleteTextures(1, tex, 0);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(pixels);
		return bitmap;
	}

	private static java.nio.FloatBuffer floats(float... values) {
		java.nio.FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// The position is reset to 0 so GL reads the values from the start.
		fb.put(values).position(0);
		return fb;
	}
}
