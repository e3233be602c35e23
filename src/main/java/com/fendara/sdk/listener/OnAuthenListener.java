/*
 * Receives the outcomes of a login session: a JFLoginResult on success, cancellation, logout and a
 * more-games URL.
 */
package com.fendara.sdk.listener;

import com.fendara.sdk.bean.JFLoginResult;

public interface OnAuthenListener {
	void onLoginSuccess(JFLoginResult result);

	void onLoginCancel();

	void onLogOut();

	void onMoreGame(String url);
}
