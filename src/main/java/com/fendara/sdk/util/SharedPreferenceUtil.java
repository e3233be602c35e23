/*
 * Every call opens the same private preferences file through getPrefs. The getters return the
 * given default when the key is absent. The setters write with commit, which finishes the disk
 * write before returning and so blocks the calling thread.
 */
package com.fendara.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All SDK preferences live in one file.
 */
public class SharedPreferenceUtil {
	private static final String PREF_NAME = "fendara_sdk";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getPrefString(Context context, String key, String defaultValue) {
		return getPrefs(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
		return getPrefs(context).getBoolean(key, defaultValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}
}
