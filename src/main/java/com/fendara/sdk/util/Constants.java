/*
 * Holds shared string constants: preference and platform keys, login-provider labels, event names,
 * and endpoint URLs. Each URL is built by concatenating a FendaRaApi base string with a path
 * suffix. There is no method or state here.
 */
package com.fendara.sdk.util;

import com.fendara.sdk.platform.FendaRaApi;

public class Constants {
	/**
	 * PLATFORM_ADID is the preference key under which DeviceUtil.bindAdvertisingId stores the
	 * advertising ID. Key values are exact, case-sensitive strings, so AppsFlyerUserId would not
	 * match a lower-case spelling.
	 */
	public static final String PLATFORM_ADID = "adid";
	public static final String PLATFORM_ANDROIDID="androidid";
	public static final String PLATFORM_APPSFLYERUSERID="AppsFlyerUserId";
	public static final String PLATFORM_APPSFLYERSOURCE="AppsFlyerInstallSource";
	public static final String PRE_PACKAGENAME = "packagename";
	public static final String PRE_VERSIONCODE = "versioncode";
	public static final String PRE_VERSIONNAME = "versionname";
	public static final String PRE_DPI = "dpi";
	public static final String PRE_IMEI = "imei";
	
	public static final String PRE_COUNTRY = "country";
	
	/**
	 * Login-provider labels are upper case, unlike the lower-case keys above.
	 */
	public static final String THIRDLOGIN_GOOGLE = "GOOGLE";
	public static final String THIRDLOGIN_FACEBOOK = "FACEBOOK";
	public static final String THIRDLOGIN_TWITTER = "TWITTER";
	
	public static final String LOGIN_WAY = "sdkloginway";
	
	
	/**
	 * Each event value repeats its constant's name exactly, so the string in use is the identifier
	 * itself.
	 */
	public static final String EVENT_SINGUP="EVENT_SINGUP";
	public static final String EVENT_LOGIN="EVENT_LOGIN";
	public static final String EVENT_QUICKSTART="EVENT_QUICKSTART";
	
	
	/**
	 * Unlike the other URL constants, this one is not built from any FendaRaApi base.
	 */
	public static final String URL_INITDATA = "";
	/**
	 * Each endpoint is a FendaRaApi base string with a path appended by plain concatenation. No
	 * separator is inserted, so any needed slash must come from the base or the suffix.
	 * URL_ADVCONFIG's suffix includes one, and the others do not.
	 */
	public static final String URL_ANDGETUUID = FendaRaApi.FENDARA_URL+"Andgetuuid";
	public static final String URL_THIRDPARTY = FendaRaApi.FENDARA_URL+"thirdparty";
	public static final String URL_REG = FendaRaApi.FENDARA_URL+"reg";
	public static final String URL_QUICKREG = FendaRaApi.FENDARA_URL+"quickreg";
	public static final String URL_LOGIN = FendaRaApi.FENDARA_URL+"login";
	public static final String URL_VERIFY = FendaRaApi.FENDARA_URL+"verify";
	public static final String URL_RESETPW = FendaRaApi.FENDARA_URL+"resetpassword";
	public static final String URL_THIRDPARTYREG = FendaRaApi.FENDARA_URL+"thirdpartyreg";
	public static final String URL_BINDTHIRDPARTY = FendaRaApi.FENDARA_URL+"bindthirdparty";
	public static final String URL_BIND = FendaRaApi.FENDARA_URL+"bind";
	public static final String URL_QUICKLOGIN = FendaRaApi.FENDARA_URL+"quicklogin";
	public static final String URL_CHANGEPASSWORD = FendaRaApi.FENDARA_URL+"changepassword";
	public static final String URL_FRIEND = FendaRaApi.FENDARA_URL+"friend";
	public static final String URL_INVITATION = FendaRaApi.FENDARA_URL+"invitation";
	/**
	 * The suffix carries an inner slash, so this endpoint sits one path level deeper than its
	 * neighbours on the same base.
	 */
	public static final String URL_SENDVERIFYEMAIL = FendaRaApi.FENDARA_URL+"verifyemail/send";
	public static final String URL_ADVCONFIG = FendaRaApi.FENDARA_AdvURL+"/getadvertising";
	
	/**
	 * Log endpoints use FendaRaApi.FENDARA_LogURL. URL_ACTIONLOG and URL_CRASHLOG are the kind of
	 * requestURL UploadLog posts to.
	 */
	public static final String URL_ACTIONLOG=FendaRaApi.FENDARA_LogURL+"getclientlog";
	/**
	 * Shares the log base with URL_ACTIONLOG; the two suffixes differ only by the trailing all.
	 */
	public static final String URL_ACTIONLOGALL=FendaRaApi.FENDARA_LogURL+"getclientlogall";
	public static final String URL_CRASHLOG=FendaRaApi.FENDARA_LogURL+"getclienterrorlog";
	public static final String URL_RECORDLEVEL=FendaRaApi.FENDARA_LogURL+"recordlevel";
	
	/**
	 * Payment endpoints are built on FendaRaApi.FENDARA_PayURL.
	 */
	public static final String URL_PAY_REGORDER=FendaRaApi.FENDARA_PayURL+"order/regOrder";
	/**
	 * All four payment paths share the order/ prefix under the payment base, so a change to that
	 * prefix must be made in each one.
	 */
	public static final String URL_PAY_GETPAYMETHOD=FendaRaApi.FENDARA_PayURL+"order/getPayMethod";
	public static final String URL_PAY_GOOGLECONFIRMORDER=FendaRaApi.FENDARA_PayURL+"order/confirmOrder";
	public static final String URL_PAY_GETORDERLIST=FendaRaApi.FENDARA_PayURL+"order/getOrderList";

	/**
	 * These use the same FENDARA_URL base as the account endpoints above, each with a suffix that
	 * starts with h.
	 */
	public static final String URL_REGPHONE = FendaRaApi.FENDARA_URL+"hreg";
	public static final String URL_LOGINPHONE = FendaRaApi.FENDARA_URL+"hlogin";
	public static final String URL_BINDPHONE = FendaRaApi.FENDARA_URL+"hbind";
	public static final String URL_VERIFYPHONE = FendaRaApi.FENDARA_URL+"hverify";
	public static final String URL_RESETPWPHONE = FendaRaApi.FENDARA_URL+"hresetpassword";
	public static final String URL_BINDNOPW = FendaRaApi.FENDARA_URL+"haddinfo";

}
