// Stand-in: Twitter Kit's Result (what a successful call returns; the stand-in keeps no data in it).
package com.twitter.sdk.android.core;

public class Result<T> {
}
