// Stand-in: Facebook SDK's GraphRequest. Answers /me, /me/friends and /me/invitable_friends from the user data
// the access token carries (set by a test through LoginManager.setDeviceUser); delivers on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	public GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "/me", new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "/me/friends", new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject json = response.getJSONObject();
				callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
			}
		});
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, callback);
	}

	/**
	 * The parameters are kept but answer() never reads them, unlike the real GraphRequest, which
	 * sends them, such as a fields list, with the call.
	 */
	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) callback.onCompleted(answer());
			}
		});
	}

	/**
	 * Built from the token's user data with no network call; /me gets id, name and
	 * token_for_business whatever fields were asked for.
	 */
	private GraphResponse answer() {
		JSONObject user = accessToken == null ? null : accessToken.user;
		if (user == null || accessToken.isExpired()) {
			return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
		}
		try {
			if ("/me".equals(graphPath)) {
				JSONObject me = new JSONObject();
				me.put("id", user.opt("id"));
				me.put("name", user.opt("name"));
				me.put("token_for_business", user.opt("token_for_business"));
				return new GraphResponse(me, null);
			}
			String list = "/me/friends".equals(graphPath) ? "friends"
					: "/me/invitable_friends".equals(graphPath) ? "invitable_friends" : null;
			if (list == null) {
				return new GraphResponse(null, new FacebookRequestError("Unknown path " + graphPath));
			}
			JSONArray data = user.optJSONArray(list);
			return new GraphResponse(new JSONObject().put("data", data == null ? new JSONArray() : data), null);
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookRequestError(e.toString()));
		}
	}
}
