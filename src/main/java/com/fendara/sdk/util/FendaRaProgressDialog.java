/*
 * A title-less dialog holding only a ProgressBar, which back cannot dismiss; create does not show
 * it, so callers must call show and dismiss themselves.
 */
package com.fendara.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown while a request is running.
 */
public class FendaRaProgressDialog extends Dialog {

	private FendaRaProgressDialog(Context context) {
		super(context);
	}

	public static FendaRaProgressDialog create(Context context) {
		FendaRaProgressDialog dialog = new FendaRaProgressDialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCancelable(false);
		return dialog;
	}
}
