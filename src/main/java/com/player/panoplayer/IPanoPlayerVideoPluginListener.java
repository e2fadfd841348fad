package com.player.panoplayer;

/**
 * Video playback state of the video plugins, reported by their PlaybackPlane.
 */
public interface IPanoPlayerVideoPluginListener {
	void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus status);

	void PluginVideoOnError(PanoPlayer.PanoPlayerErrorStatus error);
}
