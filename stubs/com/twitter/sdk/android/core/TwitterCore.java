// Stand-in: Twitter Kit's TwitterCore (the session manager).
package com.twitter.sdk.android.core;

public class TwitterCore {

	private static final TwitterCore instance = new TwitterCore();
	private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

	/**
	 * Needs no Twitter.initialize, unlike Twitter Kit's.
	 */
	public static TwitterCore getInstance() {
		return instance;
	}

	public SessionManager<TwitterSession> getSessionManager() {
		return sessionManager;
	}
}
