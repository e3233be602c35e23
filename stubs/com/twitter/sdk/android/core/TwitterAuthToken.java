// Stand-in: Twitter Kit's TwitterAuthToken (OAuth token; the secret is taken but not kept).
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

	public final String token;

	public TwitterAuthToken(String token, String secret) {
		this.token = token;
	}
}
