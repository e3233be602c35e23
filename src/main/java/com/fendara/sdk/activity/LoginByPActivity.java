/*
 * Phone login and sign-up screen with a country code. onCreate finds the fields and four clickable
 * views. In onClick, the two links open the email login or the phone forgotten password screen and
 * close this one. Otherwise the input is checked and passed to FendaRaApi.loginPhone or
 * FendaRaApi.singupPhone.
 */
package com.fendara.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fendara.sdk.R;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.ResourcesUtil;

/**
 * Phone login and sign-up with a country code; links to the email screen and to the forgotten
 * password screen.
 */
public class LoginByPActivity extends Activity implements View.OnClickListener {

	private EditText countrycode, phone, password;
	/**
	 * Compared by identity in onClick to decide what a click does.
	 */
	private View loginbtn, signupbtn, toemail, forgot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendara_loginbyp);
		countrycode = (EditText) findViewById(ResourcesUtil.getViewID(this, "countrycode"));
		phone = (EditText) findViewById(ResourcesUtil.getViewID(this, "phone"));
		password = (EditText) findViewById(ResourcesUtil.getViewID(this, "password"));
		loginbtn = findViewById(ResourcesUtil.getViewID(this, "loginbtn"));
		signupbtn = findViewById(ResourcesUtil.getViewID(this, "signupbtn"));
		toemail = findViewById(ResourcesUtil.getViewID(this, "toemail"));
		forgot = findViewById(ResourcesUtil.getViewID(this, "forgot"));
		loginbtn.setOnClickListener(this);
		signupbtn.setOnClickListener(this);
		toemail.setOnClickListener(this);
		forgot.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Links skip validation and finish this screen, so switching between phone and email login
		// never stacks screens.
		if (v == toemail || v == forgot) {
			startActivity(new Intent(this, v == toemail ? LoginActivity.class : GetVerifyCodeByPActivity.class));
			finish();
			return;
		}
		String code = countrycode.getText().toString().trim();
		String tel = phone.getText().toString().trim();
		String pw = password.getText().toString();
		// Country code and number are checked together and share one toast. The password is
		// checked only after both are present.
		if (code.equals("") || tel.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_phone));
		} else if (pw.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_password));
		} else if (v == loginbtn) {
			// The number comes before the country code, the order these methods take.
			FendaRaApi.loginPhone(this, tel, code, pw, false);
		} else {
			// Reached only from signupbtn, the last view this listener is attached to, with the
			// same argument order as login.
			FendaRaApi.singupPhone(this, tel, code, pw);
		}
	}
}
