package com.player.util;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

/**
 * A load target without a view. Each target has its own id, so two loads of the same URI (a
 * preview that equals the image, two hotspots with one icon) do not cancel each other.
 */
public class PLNonViewAware extends NonViewAware {
	public PLNonViewAware(String imageUri, ImageSize imageSize, ViewScaleType scaleType) {
		super(imageUri, imageSize, scaleType);
	}

	@Override
	public int getId() {
		// A per-object id instead of one taken from the URI, so equal URIs still give separate
		// targets.
		return System.identityHashCode(this);
	}
}
