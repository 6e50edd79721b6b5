// Stand-in for the Facebook SDK 3.x SessionState (com.facebook). Part of a plain sign-in
// stand-in that never reaches a network.
package com.facebook;

/**
 * The states a stand-in Session goes through.
 */
public enum SessionState {
	/**
	 * The SDK also has OPENING and CLOSED_LOGIN_FAILED.
	 */
	CREATED,
	OPENED,
	CLOSED
}
