// Stand-in for the VK SDK 1.x VKUIHelper: the activity hooks. The sign-in stand-in opens no
// activity of its own, so there is nothing for them to do.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {
	public static void onResume(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
