/*
 * Callback that receives a captured screen image as a Bitmap.
 */
package com.player.util;

import android.graphics.Bitmap;

public interface IScreenShot {
	public void onGetScreenShot(Bitmap bitmap);
}
