// Stand-in: Facebook SDK's Profile (name of the signed-in Facebook user).
package com.facebook;

import java.util.ArrayList;

public class Profile {

	private static Profile current;

	private final String name;

	public Profile(String name) {
		this.name = name;
	}

	/** Makes profile current; every live ProfileTracker hears the change. */
	public static void setCurrentProfile(Profile profile) {
		Profile old = current;
		current = profile;
		if (old == profile) return;
		for (ProfileTracker tracker : new ArrayList<ProfileTracker>(ProfileTracker.trackers)) {
			tracker.onCurrentProfileChanged(old, profile);
		}
	}

	public String getName() {
		return name;
	}
}
