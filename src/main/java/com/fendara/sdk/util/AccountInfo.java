package com.fendara.sdk.util;

import android.app.Activity;
import android.os.Handler;

/**
 * Built only by LoginUserActivity's private getTask, which nothing calls.
 */
public class AccountInfo extends AccountInfoTask {

	public AccountInfo(Activity activity, String email, String scope, Handler handler) {
	}
}
