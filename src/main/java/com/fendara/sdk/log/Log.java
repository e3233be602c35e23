package com.fendara.sdk.log;

import com.fendara.sdk.util.Constants;

/**
 * e, i and d go to android.util.Log. u and ue send a line to the action or crash log server;
 * only those two touch Constants, whose URLs are fixed when it is first loaded.
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void u(String logStr, String filesDir) {
		UploadLog.getInstance().uploadLog(logStr, Constants.URL_ACTIONLOG, filesDir);
	}

	public static void ue(String logStr, String filesDir) {
		UploadLog.getInstance().uploadCrashLog(logStr, Constants.URL_CRASHLOG, filesDir);
	}
}
