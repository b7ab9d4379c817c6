// Stand-in for Google Play services analytics' GoogleAnalytics: hands out trackers that log
// their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** configResId is the tracker's xml configuration; the stand-in only names the tracker by it. */
	public Tracker newTracker(int configResId) {
		return new Tracker("tracker-" + configResId);
	}
}
