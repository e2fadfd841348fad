package com.player.math;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a text document (http, https or file URL) on a background thread.
 */
public class UrlLoader {

	/** Gets the text, or null when it could not be read; called on the loading thread. */
	public interface LoadCallback {
		void Success(String content);
	}

	public static void loadUrl(final String url, final LoadCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[8192];
						// read returns -1 at end of stream and, with a non-empty buffer, never 0,
						// so this loop stops only at the end.
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
						content = out.toString("UTF-8");
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after any failure as well, so the callback fires exactly once per load,
				// with null when opening, reading or decoding threw.
				callback.Success(content);
			}
		}, "UrlLoader").start();
	}
}
