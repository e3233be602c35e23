/*
 * Adds a phone number and its country code to the account last logged in, without a password.
 * onClick shows a toast unless both trimmed fields are filled; otherwise it calls
 * FendaRaApi.BindNoPw with the stored uid and token.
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
 * An account adds a phone number (with country code) without a password.
 */
public class BindPhoneNoPwActivity extends Activity implements View.OnClickListener {

	private EditText countrycode, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendara_bindphonenopw);
		countrycode = (EditText) findViewById(ResourcesUtil.getViewID(this, "countrycode"));
		phone = (EditText) findViewById(ResourcesUtil.getViewID(this, "phone"));
		findViewById(ResourcesUtil.getViewID(this, "bindbtn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String area = countrycode.getText().toString().trim();
		String tel = phone.getText().toString().trim();
		if (area.equals("") || tel.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_phone));
		} else {
			// The email slot is empty and "phone" names the kind of binding. The number comes
			// before the country code, the same order as BindPhone.
			FendaRaApi.BindNoPw(this, FendaRaGeneraryUsing.getLastLoginUid(this),
					FendaRaGeneraryUsing.getLastLoginToken(this), tel, area, "", "phone");
		}
	}
}
