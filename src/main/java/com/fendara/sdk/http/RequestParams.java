/*
 * An SDK-package name for loopj's RequestParams, with nothing added or changed.
 */
package com.fendara.sdk.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
