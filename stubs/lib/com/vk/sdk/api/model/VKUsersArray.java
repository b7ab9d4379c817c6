// Stand-in for the VK SDK 1.x VKUsersArray: the users of a users.get reply.
package com.vk.sdk.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class VKUsersArray extends ArrayList<VKApiUser> {
	public VKUsersArray parse(JSONObject from) throws JSONException {
		JSONArray users = from.getJSONArray("response");
		for (int i = 0; i < users.length(); i++)
			add(new VKApiUser().parse(users.getJSONObject(i)));
		return this;
	}
}
