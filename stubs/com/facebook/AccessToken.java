// Stand-in: Facebook SDK's AccessToken. A token is issued by LoginManager for the Facebook user set on
// this device (LoginManager.setDeviceUser) and carries that user's Graph data, which GraphRequest answers from.
package com.facebook;

import org.json.JSONObject;

import java.util.ArrayList;

public class AccessToken {

	private static final long LIFETIME = 60L * 24 * 3600 * 1000;
	private static AccessToken current;

	private final String token;
	private final String applicationId;
	private final String userId;
	private final long expires;
	final JSONObject user;

	/** user: {token, id, name, token_for_business, friends, invitable_friends} as set by a test. */
	public AccessToken(JSONObject user, String applicationId) {
		this.user = user;
		this.token = user.optString("token");
		this.userId = user.optString("id");
		this.applicationId = applicationId;
		this.expires = System.currentTimeMillis() + LIFETIME;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	/** Makes token current; every live AccessTokenTracker hears the change. */
	public static void setCurrentAccessToken(AccessToken token) {
		AccessToken old = current;
		current = token;
		if (old == token) return;
		for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(AccessTokenTracker.trackers)) {
			tracker.onCurrentAccessTokenChanged(old, token);
		}
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expires;
	}

	@Override
	public String toString() {
		return "{AccessToken userId:" + userId + " applicationId:" + applicationId + "}";
	}
}
