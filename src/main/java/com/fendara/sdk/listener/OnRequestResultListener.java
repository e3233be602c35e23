/*
 * Receives a request's result as a string; it declares no failure callback.
 */
package com.fendara.sdk.listener;

public interface OnRequestResultListener {
	void onSuccess(String result);
}
