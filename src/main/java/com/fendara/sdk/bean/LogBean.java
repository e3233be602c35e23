/*
 * One action log record. Setters fill the fields, and toString turns the object into JSON with
 * Gson, each Java field name becoming a key. LevelInfo extends this class, and Gson writes the
 * fields of the runtime class together with those inherited from here, so one toString serves
 * both.
 */
package com.fendara.sdk.bean;

import com.google.gson.Gson;

/**
 * One line of the action log; toString() is the JSON the log server gets.
 */
public class LogBean {
	private String event;
	private String uid;
	private String uuid;
	private String merchant;
	private String model;
	private String osVersion;
	/**
	 * A primitive int defaults to 0 and is always written, while unset strings are null and Gson
	 * omits them.
	 */
	private int versionCode;
	private String versionName;
	private String packageName;
	private String channelId;
	private String gameId;
	private String country;
	private String referrer;
	private String appsflyersource;
	/**
	 * Held as a string, so its format is whatever the caller passes in.
	 */
	private String time;
	private String netName;
	private String dpi;
	private String androidId;

	public void setEvent(String event) {
		this.event = event;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public void setAppsflyersource(String appsflyersource) {
		this.appsflyersource = appsflyersource;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setNetName(String netName) {
		this.netName = netName;
	}

	public void setDpi(String dpi) {
		this.dpi = dpi;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	@Override
	public String toString() {
		// toJson(this) uses the object's runtime class, so a LevelInfo also gets its step, level,
		// server and character fields. A new Gson with default settings is built on each call.
		return new Gson().toJson(this);
	}
}
