/*
 * Receives a payment's outcome: a finish call, or a failure with a message.
 */
package com.fendara.sdk.listener;

public interface OnPayResultListener {
	void onFinish();

	void onPayFaile(String message);
}
