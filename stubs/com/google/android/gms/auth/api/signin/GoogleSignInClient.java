// Stand-in: Google sign-in's GoogleSignInClient. Its sign-in Intent is started for a result; the result Intent
// (GoogleSignInAccount.resultIntent, handed back by a test) carries the chosen account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN).putExtra("requestEmail", options.email)
				.putExtra("serverClientId", options.serverClientId);
	}
}
