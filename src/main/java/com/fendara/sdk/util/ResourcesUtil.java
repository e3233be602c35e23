package com.fendara.sdk.util;

import android.content.Context;

/**
 * Resource ids looked up by name, so the SDK's resources resolve in the game's package.
 */
public class ResourcesUtil {

	public static int getViewID(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
