/*
 * A plain holder for the init config. Each field is written by its setter, and each getter only
 * returns its field, so no value is checked, defaulted or derived here. Server URLs come in pairs
 * for the account, pay, log and adv servers, a test one and a fendara one. This class never
 * chooses between the two in a pair. Unset strings stay null, unset ints are 0 and unset flags are
 * false, so a partly filled config still reads back without error.
 */
package com.fendara.sdk.platform;

/**
 * The init config that JFConfigUtil reads from the stored FendaraKey.
 */
public class JFConfig {
	/**
	 * Account server URLs: this one and fendaraAccUrl below are set and read independently;
	 * neither falls back to the other when null.
	 */
	private String testAccUrl;
	private String fendaraAccUrl;
	private String testPayUrl;
	private String fendaraPayUrl;
	/**
	 * Log server URLs, paired like the account ones; both are null until their setters run.
	 */
	private String testLogUrl;
	private String fendaraLogUrl;
	/**
	 * Ad server URLs, paired in the same way as the others.
	 */
	private String testAdvUrl;
	private String fendaraAdvUrl;
	/**
	 * Kept and returned exactly as given; nothing in this class reads or changes it.
	 */
	private String joyfunseed;
	private String webSiteUrl;
	private String forumUrl;
	/**
	 * These five flags default to false, so a config that never calls their setters has every one
	 * of them off, including forced account binding.
	 */
	private boolean showwebsite;
	private boolean showforum;
	private boolean showrcd;
	private boolean showLogo;
	private boolean forceBindAcc;
	private String gameName;
	private String companyName;
	private String supportEmail;
	/**
	 * Starting float coordinates, kept as plain ints; each is 0 when never set, and no range is
	 * enforced here.
	 */
	private int floatInitX;
	private int floatInitY;
	private String googleKey;
	/** The game's OAuth web client id, for which Google sign-in issues the ID token. */
	private String googleClientId;
	private String facebookAppID;
	/**
	 * Twitter key and secret are stored side by side and returned as given, null until set.
	 */
	private String twitterKey;
	private String twitterSecret;
	private String appsFlyerKey;
	/**
	 * Seconds as an int, 0 when never set; no range is checked.
	 */
	private int hideIconSec;
	private String h5url;
	private String moreGameUrl;
	private String shareUrl;
	private String acid;
	private String ahu;
	private String awu;
	private String amu;

	public String getTestAccUrl() {
		return testAccUrl;
	}

	public void setTestAccUrl(String testAccUrl) {
		this.testAccUrl = testAccUrl;
	}

	public String getFendaraAccUrl() {
		return fendaraAccUrl;
	}

	public void setFendaraAccUrl(String fendaraAccUrl) {
		this.fendaraAccUrl = fendaraAccUrl;
	}

	public String getTestPayUrl() {
		return testPayUrl;
	}

	public void setTestPayUrl(String testPayUrl) {
		this.testPayUrl = testPayUrl;
	}

	public String getFendaraPayUrl() {
		return fendaraPayUrl;
	}

	public void setFendaraPayUrl(String fendaraPayUrl) {
		this.fendaraPayUrl = fendaraPayUrl;
	}

	public String getTestLogUrl() {
		return testLogUrl;
	}

	public void setTestLogUrl(String testLogUrl) {
		this.testLogUrl = testLogUrl;
	}

	public String getFendaraLogUrl() {
		return fendaraLogUrl;
	}

	public void setFendaraLogUrl(String fendaraLogUrl) {
		this.fendaraLogUrl = fendaraLogUrl;
	}

	public String getTestAdvUrl() {
		return testAdvUrl;
	}

	public void setTestAdvUrl(String testAdvUrl) {
		this.testAdvUrl = testAdvUrl;
	}

	public String getFendaraAdvUrl() {
		return fendaraAdvUrl;
	}

	public void setFendaraAdvUrl(String fendaraAdvUrl) {
		this.fendaraAdvUrl = fendaraAdvUrl;
	}

	public String getJoyfunseed() {
		return joyfunseed;
	}

	public void setJoyfunseed(String joyfunseed) {
		this.joyfunseed = joyfunseed;
	}

	public String getWebSiteUrl() {
		return webSiteUrl;
	}

	public void setWebSiteUrl(String webSiteUrl) {
		this.webSiteUrl = webSiteUrl;
	}

	public String getForumUrl() {
		return forumUrl;
	}

	public void setForumUrl(String forumUrl) {
		this.forumUrl = forumUrl;
	}

	public boolean isShowwebsite() {
		return showwebsite;
	}

	public void setShowwebsite(boolean showwebsite) {
		this.showwebsite = showwebsite;
	}

	public boolean isShowforum() {
		return showforum;
	}

	public void setShowforum(boolean showforum) {
		this.showforum = showforum;
	}

	public boolean isShowrcd() {
		return showrcd;
	}

	public void setShowrcd(boolean showrcd) {
		this.showrcd = showrcd;
	}

	public boolean isShowLogo() {
		return showLogo;
	}

	public void setShowLogo(boolean showLogo) {
		this.showLogo = showLogo;
	}

	public boolean isForceBindAcc() {
		return forceBindAcc;
	}

	public void setForceBindAcc(boolean forceBindAcc) {
		this.forceBindAcc = forceBindAcc;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getSupportEmail() {
		return supportEmail;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}

	public int getFloatInitX() {
		return floatInitX;
	}

	public void setFloatInitX(int floatInitX) {
		this.floatInitX = floatInitX;
	}

	public int getFloatInitY() {
		return floatInitY;
	}

	public void setFloatInitY(int floatInitY) {
		this.floatInitY = floatInitY;
	}

	public String getGoogleKey() {
		return googleKey;
	}

	public void setGoogleKey(String googleKey) {
		this.googleKey = googleKey;
	}

	public String getGoogleClientId() {
		return googleClientId;
	}

	public void setGoogleClientId(String googleClientId) {
		this.googleClientId = googleClientId;
	}

	public String getFacebookAppID() {
		return facebookAppID;
	}

	public void setFacebookAppID(String facebookAppID) {
		this.facebookAppID = facebookAppID;
	}

	public String getTwitterKey() {
		return twitterKey;
	}

	public void setTwitterKey(String twitterKey) {
		this.twitterKey = twitterKey;
	}

	public String getTwitterSecret() {
		return twitterSecret;
	}

	public void setTwitterSecret(String twitterSecret) {
		this.twitterSecret = twitterSecret;
	}

	public String getAppsFlyerKey() {
		return appsFlyerKey;
	}

	public void setAppsFlyerKey(String appsFlyerKey) {
		this.appsFlyerKey = appsFlyerKey;
	}

	public void setHideIconSec(int hideIconSec) {
		this.hideIconSec = hideIconSec;
	}

	public void setH5url(String h5url) {
		this.h5url = h5url;
	}

	public String getMoreGameUrl() {
		return moreGameUrl;
	}

	public void setMoreGameUrl(String moreGameUrl) {
		this.moreGameUrl = moreGameUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setAcid(String acid) {
		this.acid = acid;
	}

	public void setAhu(String ahu) {
		this.ahu = ahu;
	}

	public void setAwu(String awu) {
		this.awu = awu;
	}

	public void setAmu(String amu) {
		this.amu = amu;
	}
}
