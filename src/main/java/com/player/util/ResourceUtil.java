package com.player.util;

import android.content.Context;

/**
 * Finds the app's resources by name, so the library needs no R class of its own.
 */
public class ResourceUtil {
	public static int getLayoutId(Context context, String name) {
		return find(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return find(context, name, "id");
	}

	public static int getRaw(Context context, String name) {
		return find(context, name, "raw");
	}

	private static int find(Context context, String name, String type) {
		// getIdentifier returns 0 when the app package has no resource of that name and type, so
		// callers must check for 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
