package com.player.math;

/**
 * A job queued on PanoRenderer.events; onDrawFrame runs it on the GL thread before the frame.
 */
public interface EventTask {
	/**
	 * Runs on the GL thread with the context current, so it may make GL calls; a slow task delays
	 * that frame.
	 */
	void run();
}
