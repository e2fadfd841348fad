package com.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PLUtil {
	private static float sAndroidVersion = 0; // 0 goes for unknown

	/**
	 * Parsed once and cached, with 0 meaning not yet parsed. At most two dotted parts are kept,
	 * for example "4.4.2" gives 4.4, and a release without a dot is read whole ("10" gives 10).
	 */
	public static float getAndroidVersion() {
		if (sAndroidVersion == 0) {
			String version = Build.VERSION.RELEASE.trim();

			try {
				int dotPos = version.indexOf('.');
				if (dotPos == -1) {
					dotPos = version.length();
				}
				int secondDotPos = version.indexOf('.', dotPos + 1);
				// A second dot counts only within the first six characters; with a single dot, as
				// in "8.1", dotPos stays on that dot and only "8" is parsed, giving 8.
				if (secondDotPos != -1 && secondDotPos < 6) {
					dotPos = secondDotPos;
				}
				sAndroidVersion = Float.parseFloat(version.substring(0, dotPos));
			} catch (Throwable t) {
				sAndroidVersion = Float.parseFloat(version.substring(0, 1));
			}
		}
		return sAndroidVersion;
	}
	
	public static Bitmap getBitmap(byte[] bytes) {
		return getBitmap(bytes, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Dithering is requested and config is the preferred pixel format; a null or undecodable array
	 * gives null.
	 */
	public static Bitmap getBitmap(byte[] bytes, Bitmap.Config config) {
		Bitmap bitmap = null;
		
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = config;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Throwable t) {
			bitmap = null;
		}
		
		return bitmap;
	}
	
	public static Bitmap getBitmap(Context context, String uri) {
		return getBitmap(context, uri, Bitmap.Config.ARGB_8888);
	}
	
	public static Bitmap getBitmap(Context context, String uri, Bitmap.Config config) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		
		try {
			uri = uri.trim();
			if (uri.startsWith("res://")) {
				int pos = uri.lastIndexOf("/");
				int nPrefix = 6;
				inputStream = context.getResources().openRawResource(context.getResources().getIdentifier(uri.substring(pos + 1), uri.substring(nPrefix, pos), context.getPackageName()));
			} else if(uri.startsWith("file://")) {
				File file = new File(uri.substring(7));
				if (file.canRead()) {
					inputStream = new FileInputStream(file);
				}
			}
			
			Rect rect = new Rect();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = config;
			bitmap = BitmapFactory.decodeStream(inputStream, rect, options);
			// Closed here on success; the catch closes it on failure.
			inputStream.close();
		} catch (Throwable t) {
			bitmap = null;
			close(inputStream);
		}
		
		return bitmap;
	}
	
	public static Bitmap getBitmap(Context context, int resID) {
		return getBitmap(context, resID, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Decodes a resource by ID from its raw stream, with the same null-on-failure rule.
	 */
	public static Bitmap getBitmap(Context context, int resID, Bitmap.Config config) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = config;
			inputStream = context.getResources().openRawResource(resID);
			Rect rect = new Rect();
			bitmap = BitmapFactory.decodeStream(inputStream, rect, options);
			inputStream.close();
		} catch (Throwable t) {
			bitmap = null;
			close(inputStream);
		}
		
		return bitmap;
	}
	
	/** Closes a stream that a failed decode left open. */
	private static void close(InputStream inputStream) {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
		}
	}
}
