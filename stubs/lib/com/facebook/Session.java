// Stand-in for the Facebook SDK 3.x Session (sign-in is not rebuilt). Opening signs in as the
// account in the system properties stub.fb.id, stub.fb.name and stub.fb.email (e-mail optional),
// or reports the sign-in cancelled when stub.fb.id is not set. Callbacks run on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

public class Session {
	private static Session activeSession;

	static final Handler handler = new Handler(Looper.getMainLooper());

	final String appId;
	private final StatusCallback callback;
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state;
	private JSONObject account;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private Session(String appId, StatusCallback callback) {
		this.appId = appId;
		this.callback = callback;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity.getPackageName(), callback);
		activeSession = session;
		String id = System.getProperty("stub.fb.id");
		if (id == null || id.isEmpty()) {
			session.change(SessionState.CLOSED_LOGIN_FAILED, new CancellationException("Sign-in cancelled: no account set"));
			return session;
		}
		try {
			session.account = new JSONObject().put("id", id)
					.put("name", System.getProperty("stub.fb.name", ""))
					.putOpt("email", System.getProperty("stub.fb.email"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		session.permissions.add("public_profile");
		session.change(SessionState.OPENED, null);
		return session;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	private void change(final SessionState newState, final Exception exception) {
		state = newState;
		if (callback != null)
			handler.post(new Runnable() {
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			});
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	/** The signed-in account's /me object, or null when the session is not open. */
	JSONObject account() {
		return isOpened() ? account : null;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	/** The account grants what is asked. */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		if (!isOpened())
			return;
		for (String p : request.permissions)
			if (!permissions.contains(p))
				permissions.add(p);
		change(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		account = null;
		change(SessionState.CLOSED, null);
	}

	/** The stand-in starts no sign-in activity, so no result is its own. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
