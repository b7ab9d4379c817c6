// Stand-in for the Facebook SDK 3.x SessionState: the states a sign-in session reports.
package com.facebook;

public enum SessionState {
	OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
