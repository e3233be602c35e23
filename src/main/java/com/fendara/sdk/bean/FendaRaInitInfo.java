package com.fendara.sdk.bean;

/**
 * What the game passes to doInit: its app id, channel id and whether to use the test servers.
 */
public class FendaRaInitInfo {
	private String appId;
	private String channelId;
	private boolean debug;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
