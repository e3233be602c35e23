package com.fendara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendara.sdk.R;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.ResourcesUtil;

/**
 * Says where the verification mail went. Extras: "from" ("send" or "bind") and "email"; after a
 * binding ("bind", no "email") the address is the account just bound. OK closes it.
 */
public class VerifyEmailConfirmActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendara_verifyemailconfirm);
		String email = getIntent().getStringExtra("email");
		if (email == null) email = FendaRaGeneraryUsing.getLastLoginUser(this);
		((TextView) findViewById(ResourcesUtil.getViewID(this, "message"))).setText(getString(R.string.scr_mail_sent, email));
		findViewById(ResourcesUtil.getViewID(this, "okbtn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
