// Stand-in for the VK SDK 1.x VKAccessToken: the signed-in user's id.
package com.vk.sdk;

public class VKAccessToken {
	public String userId;

	VKAccessToken(String userId) {
		this.userId = userId;
	}
}
