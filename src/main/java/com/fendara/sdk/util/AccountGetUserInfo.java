package com.fendara.sdk.util;

import android.app.Activity;
import android.os.Handler;

/**
 * Built only by LoginGuestActivity's private getTask, which nothing calls.
 */
public class AccountGetUserInfo extends AccountGetUserInfoTask {

	public AccountGetUserInfo(Activity activity, String email, String scope, Handler handler) {
	}
}
