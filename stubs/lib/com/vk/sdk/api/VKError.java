// Stand-in for the VK SDK 1.x VKError: an error code and message.
package com.vk.sdk.api;

public class VKError {
	public int errorCode;
	public String errorMessage;

	public VKError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
