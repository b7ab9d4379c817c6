// Stand-in for the Facebook SDK 3.x HttpMethod of a Graph request.
package com.facebook;

public enum HttpMethod {
	GET
}
