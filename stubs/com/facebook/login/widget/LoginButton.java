// Stand-in: Facebook SDK's LoginButton: a Button (inflatable from XML) whose click logs in through LoginManager.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

	private List<String> permissions = new ArrayList<String>();

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.getInstance().logIn();
			}
		});
	}

	/**
	 * Kept but never used; the real button requests these permissions at login.
	 */
	public void setReadPermissions(List<String> permissions) {
		this.permissions = permissions;
	}
}
