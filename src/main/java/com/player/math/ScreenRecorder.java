/*
 * Turns drawn frames into an MP4 file. startRecording only stores the path and rate and arms the
 * flag; the encoder and muxer open on the first recordFrame, sized from that frame. Each
 * recordFrame reads the framebuffer, converts it to YUV, queues it and drains any output.
 * stopRecording queues end of stream, drains it, then stops and releases both. The public methods
 * are synchronized because recordFrame runs on the GL thread while start and stop may come from
 * elsewhere.
 */
package com.player.math;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the player's frames into an H.264 MP4 file. While recording, each frame drawn is read
 * back on the GL thread and encoded; speed is the frame rate (25 when not positive). The file is
 * complete once stopRecording returns. Only the picture is recorded, never sound.
 */
public class ScreenRecorder {
	private static final String TAG = "ScreenRecorder";
	private String filepath;
	private int frameRate;
	private boolean recording;
	private MediaCodec encoder;
	private MediaMuxer muxer;
	/**
	 * -1 until the encoder reports its output format, which is when the muxer gets its track and
	 * starts.
	 */
	private int track = -1;
	/**
	 * The count of frames queued so far, which sets each frame's timestamp.
	 */
	private long frames;
	private int width, height;
	private ByteBuffer pixels;
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

	public synchronized void startRecording(String filepath, String CaValue, String addressname, int speed, int rev, boolean isMute) {
		if (recording) {
			// A recording in progress is finished first, so its file is closed before the new path
			// replaces it.
			stopRecording();
		}
		this.filepath = filepath;
		frameRate = speed > 0 ? speed : 25;
		frames = 0;
		recording = true;
	}

	public synchronized void stopRecording() {
		recording = false;
		if (encoder == null) {
			return;
		}
		try {
			int index = encoder.dequeueInputBuffer(10000);
			if (index >= 0) {
				// An empty buffer flagged as end of stream, at the next timestamp. If no input
				// buffer frees up within 10 ms, none is sent and the encoder is stopped directly.
				encoder.queueInputBuffer(index, 0, 0, presentationTime(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				drain(true);
			}
			encoder.stop();
			// The muxer was only started if a track was added, so an unstarted muxer is not
			// stopped.
			if (track >= 0) {
				muxer.stop();
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "stop", e);
		}
		encoder.release();
		muxer.release();
		encoder = null;
		muxer = null;
		track = -1;
	}

	/** GL thread, after a frame of w x h is drawn. */
	public synchronized void recordFrame(int w, int h) {
		// A 4:2:0 frame needs at least 2x2 pixels.
		if (!recording || w < 2 || h < 2) {
			return;
		}
		// Odd sizes are rounded down to even (1081 & ~1 = 1080). That size holds for the whole
		// file whatever later frames measure.
		if (encoder == null && !open(w & ~1, h & ~1)) {
			recording = false;
			return;
		}
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		// With timeout 0, a frame is dropped when no input buffer is free, and frames is not
		// counted, so timestamps stay evenly spaced.
		int index = encoder.dequeueInputBuffer(0);
		if (index >= 0) {
			toYuv(encoder.getInputImage(index));
			// One luma byte per pixel plus two quarter-size chroma planes: 1920x1080 gives
			// 3,110,400 bytes.
			encoder.queueInputBuffer(index, 0, width * height * 3 / 2, presentationTime(), 0);
			frames++;
		}
		drain(false);
	}

	private long presentationTime() {
		// In microseconds: frame 50 at 25 fps is 2,000,000.
		return frames * 1000000L / frameRate;
	}

	private boolean open(int w, int h) {
		width = w;
		height = h;
		pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
		try {
			MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
			// Four bits per pixel per second: 1920x1080 gives about 8.3 Mbit/s. A key frame is
			// requested every second.
			format.setInteger(MediaFormat.KEY_BIT_RATE, w * h * 4);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			encoder.start();
			muxer = new MediaMuxer(filepath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "open " + filepath, e);
			// On failure the encoder is released, and recordFrame then stops recording.
			if (encoder != null) {
				encoder.release();
				encoder = null;
			}
			return false;
		}
	}

	/** RGBA rows, bottom row first as GL reads them, into the encoder's YUV 4:2:0 planes. */
	private void toYuv(Image image) {
		Image.Plane[] planes = image.getPlanes();
		ByteBuffer y = planes[0].getBuffer(), u = planes[1].getBuffer(), v = planes[2].getBuffer();
		for (int row = 0; row < height; row++) {
			// GL rows are bottom first, so output row 0 reads the last source row, which turns the
			// picture upright.
			int src = (height - 1 - row) * width * 4;
			for (int col = 0; col < width; col++, src += 4) {
				int r = pixels.get(src) & 0xFF, g = pixels.get(src + 1) & 0xFF, b = pixels.get(src + 2) & 0xFF;
				// BT.601 limited range in integers: white (255, 255, 255) gives (56100 + 128) >> 8
				// = 219, plus 16 = 235.
				y.put(row * planes[0].getRowStride() + col * planes[0].getPixelStride(), (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
				// Chroma comes from the top-left pixel of each 2x2 block, with no averaging.
				if ((row & 1) == 0 && (col & 1) == 0) {
					int at = (row / 2) * planes[1].getRowStride() + (col / 2) * planes[1].getPixelStride();
					u.put(at, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
					v.put((row / 2) * planes[2].getRowStride() + (col / 2) * planes[2].getPixelStride(),
							(byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
				}
			}
		}
	}

	/** Moves encoded frames into the file; at the end, until the end of stream comes out. */
	private void drain(boolean end) {
		// At the end, tries counts only empty 10 ms polls, so the wait for end of stream is about
		// one second at most.
		for (int tries = 0; tries < 100; ) {
			int index = encoder.dequeueOutputBuffer(info, end ? 10000 : 0);
			// The output format arrives before the first encoded sample, and the muxer cannot
			// start before its track is added.
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				track = muxer.addTrack(encoder.getOutputFormat());
				muxer.start();
			} else if (index >= 0) {
				// Codec config buffers are skipped because their data reaches the muxer through
				// the format given to addTrack.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
					muxer.writeSampleData(track, encoder.getOutputBuffer(index), info);
				}
				encoder.releaseOutputBuffer(index, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return;
				}
			} else if (!end) {
				// While recording, drain returns as soon as nothing is ready, so the GL thread
				// never waits.
				return;
			} else {
				tries++;
			}
		}
	}
}
