// Stand-in for Google Play services ads' AdRequest: an ad request with nothing to configure.
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
