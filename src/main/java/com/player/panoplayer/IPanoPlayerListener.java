package com.player.panoplayer;

import com.player.data.panoramas.PanoramaData;

/**
 * Scene events of a PanoPlayer: loading and entering a scene, its image loaded, and play errors.
 */
public interface IPanoPlayerListener {
	void PanoPlayOnLoading();

	void PanoPlayOnEnter(PanoramaData panoramaData);

	void PanoPlayOnLoaded();

	/**
	 * Reports a failure of playing the scene, not of a single hotspot.
	 */
	void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode errorCode);
}
