// Stand-in for Google Play services analytics' Tracker: logs each hit it is sent (with the
// tracker's own fields) through android.util.Log instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final String name;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String name) {
		this.name = name;
	}

	public synchronized void set(String key, String value) {
		fields.put(key, value);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(fields);
		all.putAll(hit);
		Log.i("Tracker", name + " hit " + all);
	}
}
