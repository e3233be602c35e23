/*
 * Email login and sign-up screen. onCreate finds the fields and four clickable views, and onClick
 * sorts a click by which view it came from. The two links open the phone login or the forgotten
 * password screen and close this one. The login and sign-up buttons share one input check, then
 * call FendaRaApi.login or FendaRaApi.singup.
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
 * Email login and sign-up; links to the phone screen and to the forgotten password screen.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText email, password;
	/**
	 * Kept as fields so onClick can compare the clicked view with each of them by identity.
	 */
	private View loginbtn, signupbtn, tophone, forgot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendara_login);
		email = (EditText) findViewById(ResourcesUtil.getViewID(this, "email"));
		password = (EditText) findViewById(ResourcesUtil.getViewID(this, "password"));
		loginbtn = findViewById(ResourcesUtil.getViewID(this, "loginbtn"));
		signupbtn = findViewById(ResourcesUtil.getViewID(this, "signupbtn"));
		tophone = findViewById(ResourcesUtil.getViewID(this, "tophone"));
		forgot = findViewById(ResourcesUtil.getViewID(this, "forgot"));
		loginbtn.setOnClickListener(this);
		signupbtn.setOnClickListener(this);
		tophone.setOnClickListener(this);
		forgot.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Navigation clicks skip the input check. finish() makes the new screen replace this one
		// instead of stacking on it.
		if (v == tophone || v == forgot) {
			startActivity(new Intent(this, v == tophone ? LoginByPActivity.class : GetVerifyCodeActivity.class));
			finish();
			return;
		}
		String mail = email.getText().toString().trim();
		// Not trimmed, so leading or trailing spaces stay part of the password.
		String pw = password.getText().toString();
		if (mail.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_email));
		} else if (pw.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_password));
		} else if (v == loginbtn) {
			FendaRaApi.login(this, mail, pw, false);
		} else {
			FendaRaApi.singup(this, mail, pw);
		}
	}
}
