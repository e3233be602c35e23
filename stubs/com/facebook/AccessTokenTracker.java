// Stand-in: Facebook SDK's AccessTokenTracker. Tracks from construction; hears AccessToken.setCurrentAccessToken.
package com.facebook;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class AccessTokenTracker {

	// Weak, so a tracker goes with the screen that holds it.
	static final Set<AccessTokenTracker> trackers =
			Collections.newSetFromMap(new WeakHashMap<AccessTokenTracker, Boolean>());

	public AccessTokenTracker() {
		trackers.add(this);
	}

	public void stopTracking() {
		trackers.remove(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
