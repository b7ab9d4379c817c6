// Stand-in for the VK SDK 1.x VKRequest: answers users.get, without network, from the account in
// the system properties stub.vk.id, stub.vk.name ("First Last") and stub.vk.photo (optional),
// on the main looper. Without an account, or for another method, the listener gets an error.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {
	private final String method;
	private final VKParameters params;

	public static abstract class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}

		public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
		}
	}

	public VKRequest(String method, VKParameters params) {
		this.method = method;
		this.params = params == null ? new VKParameters() : params;
	}

	public void executeWithListener(final VKRequestListener listener) {
		final Object reply = answer();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (reply instanceof VKError)
					listener.onError((VKError) reply);
				else
					listener.onComplete(new VKResponse((JSONObject) reply));
			}
		});
	}

	/** The reply JSON {"response":[users]}, or a VKError. */
	private Object answer() {
		String id = System.getProperty("stub.vk.id");
		if (!method.equals("users.get"))
			return new VKError(3, "Unknown method passed");
		if (id == null || id.isEmpty())
			return new VKError(5, "User authorization failed: no account set");
		JSONArray users = new JSONArray();
		Object asked = params.get("user_ids");
		try {
			if (asked == null || String.valueOf(asked).equals(id)) {
				String[] name = System.getProperty("stub.vk.name", "").split(" ", 2);
				users.put(new JSONObject().put("id", Integer.parseInt(id)).put("first_name", name[0])
						.put("last_name", name.length > 1 ? name[1] : "")
						.putOpt("photo_100", System.getProperty("stub.vk.photo")));
			}
			return new JSONObject().put("response", users);
		} catch (JSONException | NumberFormatException e) {
			return new VKError(100, "Invalid account: " + e.getMessage());
		}
	}
}
