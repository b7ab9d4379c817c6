// Stand-in for the Facebook SDK 3.x GraphUser: the /me reply.
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();
}
