/*
 * processAdvConfig stores the ad JSON under one preference key. Each of the three show methods
 * reads that JSON back and builds a dialog for one section through showAdv. A missing, empty or
 * unparsable config shows nothing. Only the index ad touches FendaRaPlatform state: showIndexAd is
 * true while its dialog is up, and on dismiss the flag is cleared and message 0 is posted to
 * adHandler.
 */
package com.fendara.sdk.platform;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fendara.sdk.R;
import com.fendara.sdk.util.SharedPreferenceUtil;

import org.json.JSONObject;

/**
 * The ads that getadvertising configures. extData is a JSON string
 * {"index":{title,text,link},"notice":{...},"text":{...}}, kept in the preferences; each ad is a
 * plain text ad whose optional link opens in the browser when tapped. Must not load Constants:
 * showIndexAdv runs before init.
 */
public class AdvManager {
	private static final String KEY = "AdvConfig";

	public static void processAdvConfig(Context context, String extData) {
		// Null is stored as an empty string, which is not valid JSON, so showAdv then returns null
		// and no ad appears.
		SharedPreferenceUtil.setPrefString(context, KEY, extData == null ? "" : extData);
	}

	/** The full-screen index ad; doLogin waits while it shows. */
	public static void showIndexAdv(Context context) {
		Dialog dialog = showAdv(context, "index", android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		if (dialog == null) {
			return;
		}
		// Set only once the dialog is already showing; any dismissal, by link, close button or a
		// cancel from back, runs the listener below.
		FendaRaPlatform.showIndexAd = true;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				FendaRaPlatform.showIndexAd = false;
				FendaRaPlatform.adHandler.sendEmptyMessage(0);
			}
		});
	}

	public static void showPopupAdv(Context context) {
		showAdv(context, "notice", 0);
	}

	public static void showTextAdv(Context context) {
		Dialog dialog = showAdv(context, "text", 0);
		if (dialog != null) {
			// Pins the text ad's window to the top of the screen; this happens after show, because
			// showAdv has already shown the dialog.
			dialog.getWindow().setGravity(Gravity.TOP);
		}
	}

	/**
	 * Returns the shown dialog, or null when the stored string is not JSON or has no object under
	 * type; theme 0 gives the default dialog theme.
	 */
	private static Dialog showAdv(final Context context, String type, int theme) {
		JSONObject adv;
		try {
			adv = new JSONObject(SharedPreferenceUtil.getPrefString(context, KEY, "")).optJSONObject(type);
		} catch (Exception e) {
			return null;
		}
		if (adv == null) {
			return null;
		}
		final Dialog dialog = new Dialog(context, theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fendara_adv);
		((TextView) dialog.findViewById(R.id.adv_title)).setText(adv.optString("title"));
		((TextView) dialog.findViewById(R.id.adv_text)).setText(adv.optString("text"));
		final String link = adv.optString("link");
		dialog.findViewById(R.id.adv_body).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or absent link makes a tap on the body do nothing, and the dialog stays
				// open; optString yields "" when there is no link.
				if (!"".equals(link)) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					dialog.dismiss();
				}
			}
		});
		dialog.findViewById(R.id.adv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
}
