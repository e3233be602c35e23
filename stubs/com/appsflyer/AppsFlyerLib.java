// Stand-in: AppsFlyer's AppsFlyerLib. Tracked events are kept, in order, in AppsFlyerLib.events for tests. Each
// startTracking yields one conversion report, an organic install (no attribution), delivered on the main looper
// to the conversion listener registered last.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {

	public static class Event {
		public final String name;

		Event(String name) {
			this.name = name;
		}
	}

	public static final List<Event> events = new CopyOnWriteArrayList<Event>();
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	private String imei;
	private String androidId;
	private String devKey;
	private AppsFlyerConversionListener listener;
	private boolean conversionPending;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setImeiData(String imei) {
		this.imei = imei;
	}

	public void setAndroidIdData(String androidId) {
		this.androidId = androidId;
	}

	public void startTracking(Application application, String devKey) {
		this.devKey = devKey;
		conversionPending = true;
		postConversion();
	}

	public void registerConversionListener(Context context, AppsFlyerConversionListener conversionListener) {
		listener = conversionListener;
		if (conversionPending) postConversion();
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		events.add(new Event(eventName));
	}

	// The listener is read when the report runs, so a listener registered just after startTracking hears it.
	private void postConversion() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!conversionPending || listener == null) return;
				conversionPending = false;
				Map<String, String> data = new HashMap<String, String>();
				data.put("af_status", "Organic");
				listener.onInstallConversionDataLoaded(data);
			}
		});
	}
}
