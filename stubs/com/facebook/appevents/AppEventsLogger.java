// Stand-in: Facebook SDK's AppEventsLogger. Every event is kept, in order, in AppEventsLogger.events for tests.
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {

	/** Logged events: the event name, or "fb_mobile_purchase AMOUNT CURRENCY" for a purchase. */
	public static final List<String> events = new CopyOnWriteArrayList<String>();

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		events.add(eventName);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		events.add("fb_mobile_purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
	}

	public static void activateApp(Context context) {
		events.add(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
	}

	public static void deactivateApp(Context context) {
		events.add("fb_mobile_deactivate_app");
	}
}
