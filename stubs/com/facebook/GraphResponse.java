// Stand-in: Facebook SDK's GraphResponse: the JSON answer or the error of a Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject json;
	private final FacebookRequestError error;

	public GraphResponse(JSONObject json, FacebookRequestError error) {
		this.json = json;
		this.error = error;
	}

	public JSONObject getJSONObject() {
		return json;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{GraphResponse json:" + json + " error:" + error + "}";
	}
}
