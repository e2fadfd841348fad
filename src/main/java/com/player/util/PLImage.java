package com.player.util;

import android.graphics.Bitmap;

/**
 * A bitmap that can be cut into parts.
 */
public class PLImage {
	private final Bitmap bitmap;

	public PLImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public PLImage crop(int x, int y, int width, int height) {
		// The rectangle must lie inside the bitmap, or createBitmap throws
		// IllegalArgumentException.
		return new PLImage(Bitmap.createBitmap(bitmap, x, y, width, height));
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
