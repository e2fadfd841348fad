/*
 * Callback that PLImageLoaderQueue calls with each successfully loaded bitmap.
 */
package com.player.util;

import android.graphics.Bitmap;
import android.view.View;

public interface QueueImageLoadingListener {
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
}
