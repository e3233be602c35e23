// Stand-in: Facebook SDK's GameRequestDialog. show() sends the request at once when a Facebook user is signed in
// (current AccessToken): the callback hears onSuccess with request id "req<N>_<recipients>"; otherwise onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

	static final int REQUEST_CODE = 0xFB02;
	private static int requests;

	private CallbackManager callbackManager;

	/**
	 * The activity is ignored; the real dialog uses it to open its request screen.
	 */
	public GameRequestDialog(Activity activity) {
	}

	/**
	 * The real Result also gives the recipients through getRequestRecipients.
	 */
	public static class Result {
		private final String requestId;

		public Result(String requestId) {
			this.requestId = requestId;
		}

		public String getRequestId() {
			return requestId;
		}
	}

	public void registerCallback(CallbackManager manager, final FacebookCallback<Result> callback) {
		callbackManager = manager;
		manager.register(REQUEST_CODE, new CallbackManager.Route() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					callback.onSuccess(new Result(data.getStringExtra("request")));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void show(final GameRequestContent content) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callbackManager == null) return;
				if (AccessToken.getCurrentAccessToken() == null) {
					callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);
					return;
				}
				Intent data = new Intent().putExtra("request", "req" + (++requests) + "_" + content.getTo());
				callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
			}
		});
	}
}
