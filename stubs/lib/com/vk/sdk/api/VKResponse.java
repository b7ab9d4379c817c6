// Stand-in for the VK SDK 1.x VKResponse: the JSON reply of a request.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
	public JSONObject json;

	VKResponse(JSONObject json) {
		this.json = json;
	}
}
