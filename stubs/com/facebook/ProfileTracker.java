// Stand-in: Facebook SDK's ProfileTracker. Tracks from construction; hears Profile.setCurrentProfile.
package com.facebook;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ProfileTracker {

	/**
	 * Weak here; real trackers last until stopTracking.
	 */
	static final Set<ProfileTracker> trackers =
			Collections.newSetFromMap(new WeakHashMap<ProfileTracker, Boolean>());

	public ProfileTracker() {
		trackers.add(this);
	}

	public void stopTracking() {
		trackers.remove(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
