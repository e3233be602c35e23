/*
 * Changes the password of the account last logged in. onClick needs the old and new passwords to
 * be non-empty and the new one typed identically twice. It then calls FendaRaApi.revisePassword
 * with the stored uid and token.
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
 * Changes the account's password: the old one, then the new one typed twice.
 */
public class RevisePasswordActivity extends Activity implements View.OnClickListener {

	private EditText oldpassword, newpassword, newpassword2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendara_revisepassword);
		oldpassword = (EditText) findViewById(ResourcesUtil.getViewID(this, "oldpassword"));
		newpassword = (EditText) findViewById(ResourcesUtil.getViewID(this, "newpassword"));
		newpassword2 = (EditText) findViewById(ResourcesUtil.getViewID(this, "newpassword2"));
		findViewById(ResourcesUtil.getViewID(this, "savebtn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// No field is trimmed, so spaces count. For example, a new password "abc" against a
		// confirmation "abc " is a mismatch.
		String oldpw = oldpassword.getText().toString();
		String newpw = newpassword.getText().toString();
		// Only the old and first new fields are checked for emptiness. An empty confirmation is
		// caught by the mismatch test instead.
		if (oldpw.equals("") || newpw.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_password));
		} else if (!newpw.equals(newpassword2.getText().toString())) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_password_mismatch));
		} else {
			FendaRaApi.revisePassword(this, FendaRaGeneraryUsing.getLastLoginUid(this),
					FendaRaGeneraryUsing.getLastLoginToken(this), oldpw, newpw);
		}
	}
}
