// Stand-in for the VK SDK 1.x VKApiUser: a user's id, names and 100px photo URL.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiUser {
	public int id;
	public String first_name;
	public String last_name;
	public String photo_100;

	VKApiUser parse(JSONObject from) {
		id = from.optInt("id");
		first_name = from.optString("first_name");
		last_name = from.optString("last_name");
		photo_100 = from.has("photo_100") ? from.optString("photo_100") : null;
		return this;
	}
}
