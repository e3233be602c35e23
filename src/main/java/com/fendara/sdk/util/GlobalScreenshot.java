package com.fendara.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.fendara.sdk.log.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves what a view shows as a PNG in the app's pictures folder.
 */
public class GlobalScreenshot {
	private final Context mContext;

	public GlobalScreenshot(Context context) {
		mContext = context;
	}

	/**
	 * The whole view is drawn; the bar flags are accepted as callers pass them. The finisher
	 * runs whether or not the picture could be saved.
	 */
	public void takeScreenshot(View view, Runnable finisher, boolean statusBarVisible,
			boolean navBarVisible) {
		try {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (dir == null) {
				dir = new File(mContext.getFilesDir(), Environment.DIRECTORY_PICTURES);
			}
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir,
					"Screenshot_" + System.currentTimeMillis() + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			Log.e("GlobalScreenshot", "screenshot error");
		}
		finisher.run();
	}
}
