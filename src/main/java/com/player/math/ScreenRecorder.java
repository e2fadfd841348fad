package com.player.math;

/**
 * Records the player's frames into a video file.
 */
public class ScreenRecorder {
	String filepath;
	boolean recording;

	public void startRecording(String filepath, String CaValue, String addressname, int speed, int rev, boolean isMute) {
		this.filepath = filepath;
		recording = true;
	}

	public void stopRecording() {
		recording = false;
	}
}
