package com.fendara.sdk.exception;

import android.content.Context;
import android.os.Build;

import com.fendara.sdk.log.Log;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.platform.FendaRaPlatform;
import com.fendara.sdk.util.AppUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Sends an uncaught exception to the crash log, then hands it to the handler that was there
 * before. init does not touch Constants.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// doInit calls this on every launch: keep the first previous handler, never ourselves.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			String info = "gameId=" + FendaRaPlatform.App_ID + "\nchannelId=" + FendaRaApi.channelId
					+ "\npackageName=" + AppUtils.getPackageName(mContext)
					+ "\nversionName=" + AppUtils.getVersionName(mContext)
					+ "\nversionCode=" + AppUtils.getVersionCode(mContext)
					+ "\nmanufacturer=" + Build.MANUFACTURER + "\nmodel=" + Build.MODEL
					+ "\nosVersion=" + Build.VERSION.RELEASE + "\nthread=" + thread.getName()
					+ "\n" + trace;
			Log.ue(info, mContext.getFilesDir().getAbsolutePath());
			// The upload runs on its own thread: give it time before the process is ended.
			Thread.sleep(2000);
		} catch (Throwable e) {
			Log.e("CrashHandler", "crash log error");
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
