/*
 * Gives the SDK its own name for loopj's AsyncHttpClient, adding nothing to it.
 */
package com.fendara.sdk.http;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
