package com.fendara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fendara.sdk.R;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.ResourcesUtil;

/**
 * Forgotten password by email: sends a verification code, then sends the typed code
 * (FendaRaApi.verifyCode) with the new password; the server checks the code.
 */
public class GetVerifyCodeActivity extends Activity implements View.OnClickListener {

	/** The email the code was sent to; FendaRaApi.newPassword sends it. */
	public static String forgotEmail = "";

	private EditText email, code, newpassword;
	private Button getcode;
	private View resetbtn;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendara_getverifycode);
		email = (EditText) findViewById(ResourcesUtil.getViewID(this, "email"));
		code = (EditText) findViewById(ResourcesUtil.getViewID(this, "code"));
		newpassword = (EditText) findViewById(ResourcesUtil.getViewID(this, "newpassword"));
		getcode = (Button) findViewById(ResourcesUtil.getViewID(this, "getcode"));
		resetbtn = findViewById(ResourcesUtil.getViewID(this, "resetbtn"));
		getcode.setOnClickListener(this);
		resetbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == getcode) {
			String mail = email.getText().toString().trim();
			if (mail.equals("")) {
				FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_email));
				return;
			}
			forgotEmail = mail;
			FendaRaApi.getCode(this, mail, this);
			return;
		}
		String typed = code.getText().toString().trim();
		String pw = newpassword.getText().toString();
		if (typed.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_code));
		} else if (pw.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_password));
		} else {
			FendaRaApi.verifyCode = typed;
			FendaRaApi.newPassword(this, FendaRaApi.userId, pw);
		}
	}

	/**
	 * Called by FendaRaApi.getCode once the code is sent: the button stays disabled for 60 s and
	 * shows the seconds left.
	 */
	public void countDown() {
		getcode.setEnabled(false);
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long left) {
				getcode.setText(getString(R.string.scr_countdown, (int) ((left + 999) / 1000)));
			}

			@Override
			public void onFinish() {
				getcode.setText(R.string.scr_get_code);
				getcode.setEnabled(true);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) timer.cancel();
		super.onDestroy();
	}
}
