// Stand-in for the VK SDK 1.x VKApi: the API method groups the code calls.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiUsers;

public class VKApi {
	public static VKApiUsers users() {
		return new VKApiUsers();
	}
}
