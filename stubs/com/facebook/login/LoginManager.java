// Stand-in: Facebook SDK's LoginManager. A login signs in the Facebook user that a test set as the one on this
// device (setDeviceUser): token and profile become current (trackers hear it) and the last callback registered
// hears onSuccess through its CallbackManager; with no device user it hears onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import org.json.JSONObject;

public class LoginManager {

	static final int REQUEST_CODE = 0xFB01;
	private static final LoginManager instance = new LoginManager();
	private static JSONObject deviceUser;

	private CallbackManager callbackManager;

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * Test hook: the Facebook account signed in on this device, or null for none. Keys: token (access token),
	 * id (app-scoped user id), name, token_for_business, friends and invitable_friends (arrays of {id,name,picture}).
	 */
	public static void setDeviceUser(JSONObject user) {
		deviceUser = user;
	}

	/** The latest registration receives the next login result (one login runs at a time). */
	public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
		manager.register(REQUEST_CODE, new CallbackManager.Route() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				AccessToken token = AccessToken.getCurrentAccessToken();
				if (resultCode == Activity.RESULT_OK && token != null) {
					callback.onSuccess(new LoginResult(token));
				} else {
					callback.onCancel();
				}
			}
		});
		callbackManager = manager;
	}

	/** Called by LoginButton's click; the result arrives on the main looper. */
	public void logIn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject user = deviceUser;
				if (user != null) {
					AccessToken.setCurrentAccessToken(new AccessToken(user, FacebookSdk.getApplicationId()));
					Profile.setCurrentProfile(new Profile(user.optString("name")));
				}
				if (callbackManager != null) {
					callbackManager.onActivityResult(REQUEST_CODE,
							user != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
