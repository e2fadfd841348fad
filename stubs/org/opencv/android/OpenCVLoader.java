// Stand-in for OpenCV's Android loader (not served by any registry): loads the OpenCV natives
// that the org.openpnp:opencv jar carries for this machine.
package org.opencv.android;

public class OpenCVLoader {
	private static boolean loaded;

	/** Loads the native library once; false when it cannot be loaded here. */
	public static synchronized boolean initDebug() {
		if (!loaded) {
			try {
				nu.pattern.OpenCV.loadLocally();
				loaded = true;
			} catch (Throwable e) {
				return false;
			}
		}
		return true;
	}
}
