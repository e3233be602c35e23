package com.fendara.sdk.http;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	/**
	 * loopj 1.4.4's Handler holds its response handler only weakly: once the request thread ends,
	 * a garbage collection before the answer is handled drops the answer. Held here until then.
	 */
	private static final Set<AsyncHttpResponseHandler> inFlight =
			Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	@Override
	protected void sendMessage(Message msg) {
		inFlight.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == FINISH_MESSAGE) {
			inFlight.remove(this);
		}
	}
}
