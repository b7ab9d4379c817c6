// Stand-in for the VK SDK 1.x VKSdk (sign-in is not rebuilt). authorize signs in as the account
// in the system property stub.vk.id (name and photo: see VKRequest), or reports the sign-in
// cancelled (access denied) when it is not set. The listener is called on the main looper.
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

public class VKSdk {
	private static final int CANCELED = -102;
	private static VKSdkListener listener;

	public static void initialize(VKSdkListener sdkListener, String appId) {
		listener = sdkListener;
	}

	public static void authorize(String... scope) {
		final VKSdkListener l = listener;
		final String id = System.getProperty("stub.vk.id");
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (id == null || id.isEmpty())
					l.onAccessDenied(new VKError(CANCELED, "Sign-in cancelled: no account set"));
				else
					l.onReceiveNewToken(new VKAccessToken(id));
			}
		});
	}
}
