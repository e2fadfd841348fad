package com.player.math;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.player.data.panoramas.PanoramaData;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays the panorama's background track through an ijk player; playback begins in onPrepared, so
 * start, pause and resume before then do nothing.
 */
public class BackgroundMusicPlayer implements IMediaPlayer.OnPreparedListener {
	// log tag
	private static final String TAG = "Bg_Music";

	// media player
	private IjkMediaPlayer mediaPlayer;

	private Context context;
	private PanoramaData panoramaData;

	private String sourceUrl;

	// playing state
	private boolean paused;

	// set by rewind, so onPrepared plays on whatever autoplay says
	private boolean rewound;

	// volume
	private float leftVolume;
	private float rightVolume;

	public BackgroundMusicPlayer(Context context, PanoramaData panoramaData) {
		 init(context, panoramaData);
	}

	private void init(Context context, PanoramaData panoramaData) {
		this.context = context;
		this.panoramaData = panoramaData;

		this.leftVolume = 0.5f;
		this.rightVolume = 0.5f;

		paused = false;
	}

	/**
	 * prepare mediaplayer asynchronously; playback starts once it is prepared
	 * 
	 * @param looping
	 *            bg music should loop?
	 */
	public void prepare(boolean looping) {
		try {
			mediaPlayer = new IjkMediaPlayer();
			mediaPlayer.setLooping(looping);

			// Needs panoramaData.backmp3 to be non-null; a null there throws, and it is not caught
			// by the handlers below.
			sourceUrl = panoramaData.backmp3.url;
			Uri uri = Uri.parse(sourceUrl);
			mediaPlayer.setDataSource(context, uri);

			mediaPlayer.setOnPreparedListener(this);
			// Returns at once; a failed prepare only shows in the printed stack trace and leaves
			// mediaPlayer set but never started.
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * start mediaplayer
	 */
	public synchronized void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			paused = false;
		}
	}

	/**
	 * stop mediaplayer. reset it by rewind
	 */
	public synchronized void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			paused = false;
		}
	}

	/**
	 * pause
	 */
	public synchronized void pause() {
		if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
			return;
		}
		mediaPlayer.pause();
		paused = true;
	}

	/**
	 * resume
	 */
	public synchronized void resume() {
		// Resumes only after our own pause, so a stopped player is not restarted here.
		if (mediaPlayer == null || !paused) {
			return;
		}
		mediaPlayer.start();
		paused = false;
	}

	/**
	 * rewind
	 */
	public synchronized void rewind() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			try {
				// Prepare is asynchronous; onPrepared starts the track again from its beginning. A
				// failure is only logged.
				rewound = true;
				mediaPlayer.prepareAsync();
				paused = false;
			} catch (Exception e) {
				Log.e(TAG, "rewindBackgroundMusic: error state");
			}
		}
	}

	/**
	 * check mediaplayer status
	 * 
	 * @return playing?
	 */
	public boolean isPlaying() {
		return mediaPlayer == null ? false : mediaPlayer.isPlaying();
	}

	/**
	 * release mediaplayer resources
	 */
	public void release() {
		// Listeners are cleared first so no late onPrepared reaches this object after release;
		// mediaPlayer is nulled even when release throws.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.resetListeners();
				mediaPlayer.release();
			} catch (Exception e) {
				// ignore
			}
			mediaPlayer = null;
		}
	}

	// /////////////////////////////////////////////
	// / volume controls
	// /////////////////////////////////////////////

	public float getVolume() {
		if (mediaPlayer != null) {
			// Left and right are always set together, so this returns the last value set, or 0
			// when no player exists.
			return (leftVolume + rightVolume) / 2.0f;
		}
		return 0f;
	}

	public void setVolume(float volume) {
		rightVolume = volume;
		leftVolume = volume;
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	@Override
	public synchronized void onPrepared(IMediaPlayer mp) {
		if (mediaPlayer != null) {
			// Starts and then pauses when autoplay is off and no rewind asked for playback, so the
			// player ends up prepared and paused with the configured volume applied.
			mediaPlayer.start();
			this.setVolume(panoramaData.backmp3.volume);
			paused = false;
			if (!panoramaData.backmp3.isautoplay && !rewound) {
				mediaPlayer.pause();
				paused = true;
			}
			rewound = false;
		}
	}
}
