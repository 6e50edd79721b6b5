// Stand-in for the Facebook SDK 3.x GraphUser (com.facebook.model). Part of a plain sign-in
// stand-in that never reaches a network; the constants are the stand-in's one fixed profile.
package com.facebook.model;

/**
 * A user profile as the stand-in "me" request gives it.
 */
public interface GraphUser {

	String ID = "fb-100001";
	String FIRST_NAME = "Fay";
	String LAST_NAME = "Brook";
	String USERNAME = "fay.brook";
	String EMAIL = "fay.brook@example.com";

	String getId();

	String getFirstName();

	String getLastName();

	String getUsername();

	/** A profile field by its name, e.g. "email"; null for an unknown name. */
	Object getProperty(String propertyName);
}
