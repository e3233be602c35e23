/*
 * Holds install attribution fields that setters fill one by one. toString writes the whole object
 * as JSON with Gson, which uses each Java field name as the key, so renaming a field changes the
 * JSON. Several fields have only setters and are read back only through that JSON.
 */
package com.fendara.sdk.bean;

import com.google.gson.Gson;

/**
 * AppsFlyer install attribution; toString() is the JSON stored as AppsFlyerInstallSource.
 */
public class AppsFlyerReferrerBean {
	private String afStatus;
	private String mediaSource;
	/**
	 * A primitive boolean defaults to false and Gson always writes it. A string field left unset
	 * is null, and Gson leaves it out by default.
	 */
	private boolean faceBook;
	private String campaign;
	private String adset_id;
	private String ad_id;
	private String af_siteid;
	private String af_sub1;
	private String clickTime;
	private String siteId;
	private String subject;

	public String getAfStatus() {
		return afStatus;
	}

	public void setAfStatus(String afStatus) {
		this.afStatus = afStatus;
	}

	public void setMediaSource(String mediaSource) {
		this.mediaSource = mediaSource;
	}

	public boolean isFaceBook() {
		return faceBook;
	}

	public void setFaceBook(boolean faceBook) {
		this.faceBook = faceBook;
	}

	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	public String getAdset_id() {
		return adset_id;
	}

	public void setAdset_id(String adset_id) {
		this.adset_id = adset_id;
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getAf_siteid() {
		return af_siteid;
	}

	public void setAf_siteid(String af_siteid) {
		this.af_siteid = af_siteid;
	}

	public String getAf_sub1() {
		return af_sub1;
	}

	public void setAf_sub1(String af_sub1) {
		this.af_sub1 = af_sub1;
	}

	public void setClickTime(String clickTime) {
		this.clickTime = clickTime;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String toString() {
		// A default Gson is built on each call, so null fields are omitted and the output is
		// compact, with no pretty printing.
		return new Gson().toJson(this);
	}
}
