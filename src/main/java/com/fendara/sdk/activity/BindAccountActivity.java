/*
 * Lets a user bind an email and password to the account last logged in on this device. onCreate
 * inflates the layout and finds the two fields and the bind button by name through ResourcesUtil.
 * onClick checks the input and passes it to FendaRaApi.BindOfficialAccount, together with the
 * stored uid and token and the intent's extras.
 */
package com.fendara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fendara.sdk.R;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.platform.PayRequest;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.ResourcesUtil;

/**
 * A guest binds an email and password. Extras: "sendEmail" (boolean, from verifyEmail) and
 * "payRequest" (the PayRequest from FendaRaManager.pay, resumed after binding).
 */
public class BindAccountActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate and read in onClick, so a click relies on onCreate having run.
	 */
	private EditText email, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendara_bindaccount);
		email = (EditText) findViewById(ResourcesUtil.getViewID(this, "email"));
		password = (EditText) findViewById(ResourcesUtil.getViewID(this, "password"));
		findViewById(ResourcesUtil.getViewID(this, "bindbtn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The email is trimmed, so a field of only spaces counts as empty. The password is not
		// trimmed, so a password of only spaces passes the check.
		String mail = email.getText().toString().trim();
		String pw = password.getText().toString();
		if (mail.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_email));
		} else if (pw.equals("")) {
			FendaRaGeneraryUsing.showToast(this, getString(R.string.scr_need_password));
		} else {
			// A missing "sendEmail" extra reads as false and a missing "payRequest" as null. The
			// cast fails at run time if that extra holds another Serializable type.
			FendaRaApi.BindOfficialAccount(this, FendaRaGeneraryUsing.getLastLoginUid(this),
					FendaRaGeneraryUsing.getLastLoginToken(this), mail, pw,
					getIntent().getBooleanExtra("sendEmail", false),
					(PayRequest) getIntent().getSerializableExtra("payRequest"));
		}
	}
}
