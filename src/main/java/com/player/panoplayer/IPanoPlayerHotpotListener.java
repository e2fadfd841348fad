package com.player.panoplayer;

import com.player.data.panoramas.Hotspot;

/**
 * Hotspot taps: before the hotspot's event runs, and after it, with the scene or hotspot name it
 * targeted (null for image hotspots).
 */
public interface IPanoPlayerHotpotListener {
	void PanoPlayOnTapBeforeHotPot(Hotspot hotspot);

	/**
	 * target is null for image hotspots.
	 */
	void PanoPlayOnTapAfterHotPot(Hotspot hotspot, String target);
}
