// Stand-in: Twitter Kit's SessionManager: holds the active session (a test sets the Twitter account on this device).
package com.twitter.sdk.android.core;

public class SessionManager<T> {

	private T activeSession;

	public T getActiveSession() {
		return activeSession;
	}

	public void setActiveSession(T session) {
		activeSession = session;
	}
}
