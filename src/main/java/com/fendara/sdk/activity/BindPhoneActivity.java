/*
 * Binds a phone number, its country code and a password to the account last logged in. onCreate
 * finds the three fields, the email link and the bind button. onClick either switches to the email
 * binding screen, or checks the input and calls FendaRaApi.BindPhone with the stored uid and
 * token, the "sendEmail" flag and the PayRequest from the intent.
 */
package com.fendara.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fendara.sdk.R;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.platform.PayRequest;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.ResourcesUtil;

/**
 * A guest binds a phone number (with country code) and password; links to the email binding
 * screen, handing on the extras "sendEmail" and "payRequest" as BindAccountActivity reads them.
 */
public class BindPhoneActivity extends Activity implements View.OnClickListener {

	private EditText countrycode, phone, password;
	/**
	 * Kept as a field so that onClick can tell this link from the bind button by identity.
	 */
	private View toemail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendara_bindphone);
		countrycode = (EditText) findViewById(ResourcesUtil.getViewID(this, "countrycode"));
		phone = (EditText) findViewById(ResourcesUtil.getViewID(this, "phone"));
		password = (EditText) findViewById(ResourcesUtil.getViewID(this, "password"));
		toemail = findViewById(ResourcesUtil.getViewID(this, "toemail"));
		toemail.setOnClickListener(this);
		findViewById(ResourcesUtil.getViewID(this, "bindbtn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == toemail) {
			// Copying the incoming intent carries all its extras on to BindAccountActivity, and
			// setClass changes only the target. finish() then drops this screen, so back does not
			// return to it.
			startActivity(new Intent(getIntent()).setClass(this, BindAccountActivity.class));
			finish();
			return;
		}
		String area = countrycode.getText().toString().trim();
		String tel = phone.getText().toString().trim();
		String pw = password.getText().toString();
		// Both country code and number must be non-empty after trimming. Either one missing gives
		// the same toast, before the password is checked.
		if (area.equals("") || tel.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_phone));
		} else if (pw.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_password));
		} else {
			// The number goes before the country code, the order BindPhone takes them. Both are
			// strings, so swapping them would still compile.
			FendaRaApi.BindPhone(this, FendaRaGeneraryUsing.getLastLoginUid(this),
					FendaRaGeneraryUsing.getLastLoginToken(this), tel, area, pw,
					getIntent().getBooleanExtra("sendEmail", false),
					(PayRequest) getIntent().getSerializableExtra("payRequest"));
		}
	}
}
