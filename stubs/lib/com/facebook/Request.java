// Stand-in for the Facebook SDK 3.x Request: answers the Graph paths the code asks ("me",
// "me/ids_for_business") from the session's account, without network, on the main looper.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				if (callback != null)
					callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	/** The answer is taken when the request runs, later, from the session as it is then (the SDK
	 *  reads the session's token on its worker thread, after executeAsync has returned). */
	public void executeAsync() {
		Session.handler.post(new Runnable() {
			public void run() {
				Response response = answer();
				if (callback != null)
					callback.onCompleted(response);
			}
		});
	}

	private Response answer() {
		JSONObject me = session == null ? null : session.account();
		if (me == null)
			return new Response(null, new IllegalStateException("Session is not open"));
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		try {
			if (path.equals("me"))
				return new Response(new Response.Json(new JSONObject(me.toString())), null);
			if (path.equals("me/ids_for_business")) {
				JSONObject entry = new JSONObject().put("id", me.getString("id"))
						.put("app", new JSONObject().put("id", session.appId));
				return new Response(new Response.Json(new JSONObject().put("data", new JSONArray().put(entry))), null);
			}
		} catch (JSONException e) {
			return new Response(null, e);
		}
		return new Response(null, new IllegalArgumentException("Unknown path " + graphPath));
	}
}
