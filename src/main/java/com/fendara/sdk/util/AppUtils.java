/*
 * getVersionCode and getVersionName share getPackageInfo, which asks the PackageManager about this
 * app's own package; on failure they fall back to 0 and an empty string.
 */
package com.fendara.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The game's package name and version, as its manifest gives them.
 */
public class AppUtils {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * Flags 0 ask for basic package info only; any exception, such as NameNotFoundException,
	 * becomes null.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
