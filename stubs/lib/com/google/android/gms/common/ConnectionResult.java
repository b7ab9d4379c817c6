// Stand-in for Google Play services' ConnectionResult: the result code that means "present".
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
