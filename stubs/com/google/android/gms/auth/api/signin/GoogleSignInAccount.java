// Stand-in: Google sign-in's GoogleSignInAccount (the signed-in Google account).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {

	private static final String EXTRA_ID = "googleAccountId";
	private static final String EXTRA_ID_TOKEN = "googleAccountIdToken";

	private final String id;
	private final String idToken;

	GoogleSignInAccount(String id, String idToken) {
		this.id = id;
		this.idToken = idToken;
	}

	/** Test hook: the result Intent with which sign-in hands back this account to onActivityResult. */
	public static Intent resultIntent(String id, String idToken) {
		return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_ID_TOKEN, idToken);
	}

	/** The account a sign-in result Intent carries, or null. */
	static GoogleSignInAccount fromIntent(Intent data) {
		if (data == null || data.getStringExtra(EXTRA_ID) == null) return null;
		return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN));
	}

	public String getId() {
		return id;
	}

	public String getIdToken() {
		return idToken;
	}
}
