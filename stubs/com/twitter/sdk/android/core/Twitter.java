// Stand-in: Twitter Kit's Twitter (initialisation with the app's config).
package com.twitter.sdk.android.core;

public class Twitter {

	private static TwitterConfig config;

	public static void initialize(TwitterConfig twitterConfig) {
		config = twitterConfig;
	}
}
