// Stand-in for the VK SDK 1.x VKCaptchaDialog. The sign-in stand-in never asks for a captcha,
// so there is nothing to show.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
	public VKCaptchaDialog(VKError captchaError) {
	}

	public void show() {
	}
}
