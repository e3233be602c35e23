package com.fendara.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendara.sdk.R;
import com.fendara.sdk.util.ResourcesUtil;

/**
 * Shown to a guest who enters the game while binding is forced: tells them to bind, with a button
 * to the phone binding screen and one back to the guest centre.
 */
public class EnterNoticeActivity extends Activity implements View.OnClickListener {

	private View bindbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendara_enternotice);
		bindbtn = findViewById(ResourcesUtil.getViewID(this, "bindbtn"));
		bindbtn.setOnClickListener(this);
		findViewById(ResourcesUtil.getViewID(this, "backbtn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, v == bindbtn ? BindPhoneActivity.class : LoginGuestActivity.class));
		finish();
	}
}
