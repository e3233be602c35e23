// Stand-in: Facebook SDK's GameRequestContent (recipients, message, title of a game request).
package com.facebook.share.model;

public class GameRequestContent {

	private final String to;
	/**
	 * The real GameRequestContent also offers getMessage and getTitle; here neither can be read
	 * back.
	 */
	private final String message;
	private final String title;

	private GameRequestContent(Builder builder) {
		to = builder.to;
		message = builder.message;
		title = builder.title;
	}

	public String getTo() {
		return to;
	}

	public static class Builder {
		private String to;
		private String message;
		private String title;

		public Builder setTo(String to) {
			this.to = to;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
