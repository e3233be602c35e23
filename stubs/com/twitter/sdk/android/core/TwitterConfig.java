// Stand-in: Twitter Kit's TwitterConfig and its Builder.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

	final TwitterAuthConfig authConfig;
	final boolean debug;

	private TwitterConfig(TwitterAuthConfig authConfig, boolean debug) {
		this.authConfig = authConfig;
		this.debug = debug;
	}

	public static class Builder {
		private TwitterAuthConfig authConfig;
		private boolean debug;

		public Builder(Context context) {
		}

		public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
			this.authConfig = authConfig;
			return this;
		}

		public Builder debug(boolean debug) {
			this.debug = debug;
			return this;
		}

		public TwitterConfig build() {
			return new TwitterConfig(authConfig, debug);
		}
	}
}
