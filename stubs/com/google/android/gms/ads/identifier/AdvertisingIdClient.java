// Stand-in: Google Play services' AdvertisingIdClient. The device's advertising id is one random UUID, made on
// first use and kept for the life of the process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {

	private static Info info;

	public static synchronized Info getAdvertisingIdInfo(Context context) {
		if (info == null) info = new Info(UUID.randomUUID().toString());
		return info;
	}

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
