// Stand-in: Twitter Kit's TwitterLoginButton: a Button (inflatable from XML) whose click reports, on the main
// looper, the active session a test set (TwitterCore's session manager) to success(), or failure() when none is set.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

	private Callback<TwitterSession> callback;

	public TwitterLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback == null) return;
						TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
						if (session != null) {
							callback.success(new Result<TwitterSession>());
						} else {
							callback.failure(new TwitterException("Failed to get request token: no Twitter account on this device"));
						}
					}
				});
			}
		});
	}

	public void setCallback(Callback<TwitterSession> callback) {
		this.callback = callback;
	}

	/** The click reports its result itself, so no activity result belongs to this button. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
