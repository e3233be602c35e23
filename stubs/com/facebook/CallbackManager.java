// Stand-in: Facebook SDK's CallbackManager. Routes an activity result, by request code, to the callback
// that LoginManager or GameRequestDialog registered on it.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

	/** What a registered callback does with the result for its request code. */
	public interface Route {
		void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, Route> routes = new HashMap<Integer, Route>();

	public void register(int requestCode, Route route) {
		routes.put(requestCode, route);
	}

	/** Returns false for a request code nothing registered. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Route route = routes.get(requestCode);
		if (route == null) return false;
		route.onActivityResult(resultCode, data);
		return true;
	}
}
