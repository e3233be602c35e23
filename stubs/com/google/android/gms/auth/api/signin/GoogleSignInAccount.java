// Stand-in: Google sign-in's GoogleSignInAccount (the signed-in Google account).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {

	private static final String EXTRA_ID = "googleAccountId";
	private static final String EXTRA_ID_TOKEN = "googleAccountIdToken";
	private static final String EXTRA_EMAIL = "googleAccountEmail";

	private final String id;
	private final String idToken;
	private final String email;

	GoogleSignInAccount(String id, String idToken, String email) {
		this.id = id;
		this.idToken = idToken;
		this.email = email;
	}

	/**
	 * Test hook: the result Intent with which sign-in, started with signIn, hands back this account to
	 * onActivityResult. It carries an ID token (naming the client and the account) only when signIn asked for
	 * one, and the email only when signIn asked for it.
	 */
	public static Intent resultIntent(Intent signIn, String id, String email) {
		String client = signIn.getStringExtra("serverClientId");
		return new Intent().putExtra(EXTRA_ID, id)
				.putExtra(EXTRA_ID_TOKEN, client == null ? null : "google-id-token:" + client + ":" + id)
				.putExtra(EXTRA_EMAIL, signIn.getBooleanExtra("requestEmail", false) ? email : null);
	}

	/** The account a sign-in result Intent carries, or null. */
	static GoogleSignInAccount fromIntent(Intent data) {
		if (data == null || data.getStringExtra(EXTRA_ID) == null) return null;
		return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN),
				data.getStringExtra(EXTRA_EMAIL));
	}

	public String getId() {
		return id;
	}

	public String getIdToken() {
		return idToken;
	}

	public String getEmail() {
		return email;
	}
}
