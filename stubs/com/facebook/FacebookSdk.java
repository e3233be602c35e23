// Stand-in: Facebook SDK's FacebookSdk (init flags only), written from how the FendaRa SDK calls it.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

	private static String applicationId;
	private static boolean initialized;

	public static void setApplicationId(String id) {
		applicationId = id;
	}

	public static String getApplicationId() {
		return applicationId;
	}

	public static void sdkInitialize(Context context) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
