// Stand-in: Facebook SDK's AppEventsConstants (the event names the FendaRa SDK uses).
package com.facebook.appevents;

public class AppEventsConstants {
	public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
}
