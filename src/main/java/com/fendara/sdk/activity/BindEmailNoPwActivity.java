/*
 * Adds an email to the account last logged in, without a password. onClick shows a toast if the
 * trimmed email is empty; otherwise it calls FendaRaApi.BindNoPw with the stored uid and token.
 */
package com.fendara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fendara.sdk.R;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.ResourcesUtil;

/**
 * An account adds an email without a password.
 */
public class BindEmailNoPwActivity extends Activity implements View.OnClickListener {

	private EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendara_bindemailnopw);
		email = (EditText) findViewById(ResourcesUtil.getViewID(this, "email"));
		findViewById(ResourcesUtil.getViewID(this, "bindbtn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String mail = email.getText().toString().trim();
		if (mail.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_email));
		} else {
			// The phone and country code slots get empty strings, and the last argument, "email",
			// names the kind of binding. BindPhoneNoPwActivity calls the same method with "phone".
			FendaRaApi.BindNoPw(this, FendaRaGeneraryUsing.getLastLoginUid(this),
					FendaRaGeneraryUsing.getLastLoginToken(this), "", "", mail, "email");
		}
	}
}
