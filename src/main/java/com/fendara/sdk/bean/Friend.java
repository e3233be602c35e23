package com.fendara.sdk.bean;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A Facebook friend as the game gets it (serialised by Gson): the Facebook id, name, picture url
 * and, once the server has matched it, the uid of the FendaRa account bound to it.
 */
public class Friend {
	private String thid;
	private String name;
	private String picture;
	private String uid;

	/** From a Graph user {id, name, picture}; picture is {data:{url}} or a plain url. */
	public Friend(JSONObject obj) {
		thid = obj.optString("id");
		name = obj.optString("name");
		JSONObject pic = obj.optJSONObject("picture");
		if (pic != null) {
			JSONObject data = pic.optJSONObject("data");
			picture = data != null ? data.optString("url") : pic.optString("url");
		} else {
			picture = obj.optString("picture");
		}
	}

	public String getThid() {
		return thid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/** The ids quoted and comma-separated: "id1","id2". */
	public static String listToString(List<Friend> list) {
		StringBuilder sb = new StringBuilder();
		for (Friend f : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append('"').append(f.getThid()).append('"');
		}
		return sb.toString();
	}

	/** Drops the friends the server matched to no uid. */
	public static void mapCheck(Map<String, Friend> map) {
		Iterator<Map.Entry<String, Friend>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			String uid = it.next().getValue().uid;
			if (uid == null || "".equals(uid)) {
				it.remove();
			}
		}
	}
}
