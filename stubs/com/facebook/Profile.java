// Stand-in: Facebook SDK's Profile (id and name of the signed-in Facebook user).
package com.facebook;

import java.util.ArrayList;

public class Profile {

	private static Profile current;

	private final String id;
	private final String name;

	public Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static Profile getCurrentProfile() {
		return current;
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

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
