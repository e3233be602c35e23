/*
 * Wraps the SDK's saved state as named getters and setters over SharedPreferenceUtil, with key
 * names held in constants or literals. Strings default to "" and flags to false when never saved.
 * Long values pass through getLong and setLong as decimal strings, with "0" as the default.
 * cleanData resets the same login keys that saveLoginUser writes, and saveCurrentThirdPart writes
 * THIRD_PART in the order of its parameters. The toast, network and support mail helpers keep no
 * state.
 */
package com.fendara.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

/**
 * Toasts, the network check and the saved SDK state. Everything is kept through
 * SharedPreferenceUtil; times are stored as strings of milliseconds.
 */
public class FendaRaGeneraryUsing {
	/**
	 * Preference key names; renaming one makes its getter look under a new key, so values saved
	 * under the old name are no longer found.
	 */
	private static final String USER = "UserName";
	private static final String UID = "Uid";
	private static final String PASSWORD = "Password";
	private static final String TOKEN = "Token";
	private static final String SIGN = "Sign";
	private static final String THIRD_LOGIN = "IsThirdLogin";
	private static final String THIRD_LIST = "ThirdPartyList";
	private static final String EMAIL_VERIFIED = "EmailVerified";
	private static final String PHONE = "Phone";
	private static final String PHONE_VERIFIED = "PhoneVerified";
	private static final String PHONE_LOCALE = "PhoneLocale";
	private static final String GUEST = "GuestFlag";
	private static final String BIND_FB = "BindFB";
	private static final String BIND_GP = "BindGP";
	private static final String BIND_TW = "BindTW";
	private static final String FBID = "FBID";
	private static final String INVITE_UID = "InviteFromUid";
	private static final String INVITE_PLAT = "InviteFromPlatId";
	/**
	 * Order matters: saveCurrentThirdPart writes values[i] under THIRD_PART[i], so channel lands
	 * in thcchannel and thirdPartyUidForApp in the last key; a new key needs a matching parameter
	 * in the same position.
	 */
	private static final String[] THIRD_PART = {"thcchannel", "thcthirdPartyUid", "thcthirdPartyToken",
			"thcthirdPartyName", "thcthirdPartyGender", "thcthirdPartyUidForApp"};

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager counts as no network, as do no active network and one that is
		// not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Opens a mail to the support address of the init config.
	 */
	public static void sendEmail(Context context) {
		// The address is appended as text, so a null support email yields the URI "mailto:null".
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + JFConfigUtil.getConfig().getSupportEmail()));
		context.startActivity(intent);
	}

	/**
	 * True at most once a calendar day: the first call of a day records the day.
	 */
	public static boolean needSendLog(Context context) {
		// Example: on the first call ever, getLong reads 0, a day in 1970, so the call records now
		// and returns true; a second call later the same local day returns false.
		long now = System.currentTimeMillis();
		if (DateHelper.isSameDay(getLong(context, "LastSendLogTime"), now)) {
			return false;
		}
		setLong(context, "LastSendLogTime", now);
		return true;
	}

	/**
	 * Forgets the saved login (account, token, third-party and bind state). The install time,
	 * uuid, config and language stay.
	 */
	public static void cleanData(Context context) {
		// Strings are reset to "" rather than removed, so afterwards the getters return the same
		// "" as on a fresh install.
		String[] strings = {USER, UID, PASSWORD, TOKEN, SIGN, THIRD_LIST, PHONE, PHONE_LOCALE, FBID,
				INVITE_UID, INVITE_PLAT, Constants.LOGIN_WAY};
		for (String key : strings) {
			SharedPreferenceUtil.setPrefString(context, key, "");
		}
		for (String key : THIRD_PART) {
			SharedPreferenceUtil.setPrefString(context, key, "");
		}
		// Every login flag returns to false, including the guest flag and the three bind flags.
		String[] flags = {THIRD_LOGIN, EMAIL_VERIFIED, PHONE_VERIFIED, GUEST, BIND_FB, BIND_GP, BIND_TW};
		for (String key : flags) {
			SharedPreferenceUtil.setPrefBoolean(context, key, false);
		}
	}

	public static void saveLoginUser(Context context, String userName, String uid, boolean isThirdLogin,
			List<String> thirdPartyList, String password, String token, String sign,
			boolean emailVerified, String phone, boolean phoneVerified) {
		SharedPreferenceUtil.setPrefString(context, USER, userName);
		SharedPreferenceUtil.setPrefString(context, UID, uid);
		SharedPreferenceUtil.setPrefBoolean(context, THIRD_LOGIN, isThirdLogin);
		// Stored comma-joined, so [fb, gp] becomes "fb,gp", which getLoginType splits again; the
		// list must not be null.
		SharedPreferenceUtil.setPrefString(context, THIRD_LIST, TextUtils.join(",", thirdPartyList));
		SharedPreferenceUtil.setPrefString(context, PASSWORD, password);
		SharedPreferenceUtil.setPrefString(context, TOKEN, token);
		SharedPreferenceUtil.setPrefString(context, SIGN, sign);
		SharedPreferenceUtil.setPrefBoolean(context, EMAIL_VERIFIED, emailVerified);
		SharedPreferenceUtil.setPrefString(context, PHONE, phone);
		SharedPreferenceUtil.setPrefBoolean(context, PHONE_VERIFIED, phoneVerified);
	}

	/**
	 * Keeps the last third-party sign-in under the "thc" keys that enterGameWithThirdPart reads.
	 */
	public static void saveCurrentThirdPart(Context context, String channel, String thirdPartyUid,
			String thirdPartyToken, String thirdPartyName, String thirdPartyGender, String thirdPartyUidForApp) {
		String[] values = {channel, thirdPartyUid, thirdPartyToken, thirdPartyName, thirdPartyGender,
				thirdPartyUidForApp};
		// Walks THIRD_PART's length, so values must hold one entry per key, in the same order.
		for (int i = 0; i < THIRD_PART.length; i++) {
			SharedPreferenceUtil.setPrefString(context, THIRD_PART[i], values[i]);
		}
	}

	public static String getLastLoginUser(Context context) {
		return SharedPreferenceUtil.getPrefString(context, USER, "");
	}

	public static String getLastLoginUid(Context context) {
		return SharedPreferenceUtil.getPrefString(context, UID, "");
	}

	public static String getLastLoginPassword(Context context) {
		return SharedPreferenceUtil.getPrefString(context, PASSWORD, "");
	}

	public static String getLastLoginToken(Context context) {
		return SharedPreferenceUtil.getPrefString(context, TOKEN, "");
	}

	public static boolean getIsThirdLogin(Context context) {
		return SharedPreferenceUtil.getPrefBoolean(context, THIRD_LOGIN, false);
	}

	public static String getLoginTypefb(Context context) {
		return getLoginType(context, "fb");
	}

	public static String getLoginTypegp(Context context) {
		return getLoginType(context, "gp");
	}

	public static String getLoginTypetw(Context context) {
		return getLoginType(context, "tw");
	}

	/**
	 * Returns the code only when it is a whole comma-separated entry: with "fb,gp", "gp" gives
	 * "gp" while "tw" and "f" give "".
	 */
	private static String getLoginType(Context context, String type) {
		String list = SharedPreferenceUtil.getPrefString(context, THIRD_LIST, "");
		return Arrays.asList(list.split(",")).contains(type) ? type : "";
	}

	public static boolean getEmailVerified(Context context) {
		return SharedPreferenceUtil.getPrefBoolean(context, EMAIL_VERIFIED, false);
	}

	public static String getPhone(Context context) {
		return SharedPreferenceUtil.getPrefString(context, PHONE, "");
	}

	public static String getLoginWay(Context context) {
		return SharedPreferenceUtil.getPrefString(context, Constants.LOGIN_WAY, "");
	}

	/**
	 * Shares the Constants.LOGIN_WAY key with cleanData, which resets it to "".
	 */
	public static void setLoginWay(Context context, String loginWay) {
		SharedPreferenceUtil.setPrefString(context, Constants.LOGIN_WAY, loginWay);
	}

	public static String getPhoneLocale(Context context) {
		return SharedPreferenceUtil.getPrefString(context, PHONE_LOCALE, "");
	}

	public static void setPhoneLocale(Context context, String locale) {
		SharedPreferenceUtil.setPrefString(context, PHONE_LOCALE, locale);
	}

	public static boolean getGuestFlag(Context context) {
		return SharedPreferenceUtil.getPrefBoolean(context, GUEST, false);
	}

	public static void setGuestFlag(Context context, boolean guest) {
		SharedPreferenceUtil.setPrefBoolean(context, GUEST, guest);
	}

	public static boolean getBindFB(Context context) {
		return SharedPreferenceUtil.getPrefBoolean(context, BIND_FB, false);
	}

	public static void setBindFB(Context context, boolean bind) {
		SharedPreferenceUtil.setPrefBoolean(context, BIND_FB, bind);
	}

	public static void setBindGP(Context context, boolean bind) {
		SharedPreferenceUtil.setPrefBoolean(context, BIND_GP, bind);
	}

	public static void setBindTW(Context context, boolean bind) {
		SharedPreferenceUtil.setPrefBoolean(context, BIND_TW, bind);
	}

	public static String getFBID(Context context) {
		return SharedPreferenceUtil.getPrefString(context, FBID, "");
	}

	public static void setFBID(Context context, String id) {
		SharedPreferenceUtil.setPrefString(context, FBID, id);
	}

	public static void setInviteFromUid(Context context, String uid) {
		SharedPreferenceUtil.setPrefString(context, INVITE_UID, uid);
	}

	public static void setInviteFromPlatId(Context context, String platId) {
		SharedPreferenceUtil.setPrefString(context, INVITE_PLAT, platId);
	}

	/**
	 * The Facebook game request that brought this player, sent as invitationFrom.
	 */
	public static String getRequestID(Context context) {
		return SharedPreferenceUtil.getPrefString(context, "RequestID", "");
	}

	public static void setRequestID(Context context, String requestId) {
		SharedPreferenceUtil.setPrefString(context, "RequestID", requestId);
	}

	public static String getServerId(Context context) {
		return SharedPreferenceUtil.getPrefString(context, "ServerId", "");
	}

	public static void setServerId(Context context, String serverId) {
		SharedPreferenceUtil.setPrefString(context, "ServerId", serverId);
	}

	public static String getUuid(Context context) {
		return SharedPreferenceUtil.getPrefString(context, "uuid", "");
	}

	public static void saveUuid(Context context, String uuid) {
		SharedPreferenceUtil.setPrefString(context, "uuid", uuid);
	}

	/**
	 * Stores the key from which JFConfigUtil reads the init config; cleanData leaves it in place.
	 */
	public static void setFendaraKey(Context context, String key) {
		SharedPreferenceUtil.setPrefString(context, "FendaraKey", key);
	}

	public static long getConfigLastTime(Context context) {
		return getLong(context, "ConfigLastTime");
	}

	public static void setConfigLastTime(Context context, long time) {
		setLong(context, "ConfigLastTime", time);
	}

	public static long getInstallTime(Context context) {
		return getLong(context, "InstallTime");
	}

	public static void setInstallTime(Context context, long time) {
		setLong(context, "InstallTime", time);
	}

	public static long getAdvLastTime(Context context) {
		return getLong(context, "AdvLastTime");
	}

	public static void setAdvLastTime(Context context, long time) {
		setLong(context, "AdvLastTime", time);
	}

	public static long getLastCallEmailVerifyTime(Context context) {
		return getLong(context, "LastCallEmailVerifyTime");
	}

	public static void setLastCallEmailVerifyTime(Context context, long time) {
		setLong(context, "LastCallEmailVerifyTime", time);
	}

	/**
	 * Parses the stored decimal string, with "0" when absent; a stored value that is not a whole
	 * number makes Long.parseLong throw NumberFormatException.
	 */
	private static long getLong(Context context, String key) {
		return Long.parseLong(SharedPreferenceUtil.getPrefString(context, key, "0"));
	}

	/**
	 * Stored as text, so 1500 becomes "1500", which getLong can parse back.
	 */
	private static void setLong(Context context, String key, long value) {
		SharedPreferenceUtil.setPrefString(context, key, String.valueOf(value));
	}
}
