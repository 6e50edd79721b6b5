// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm). A plain stand-in
// for the push service: it never reaches a network, it only makes up a registration id and keeps
// it in the app's SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps a made-up push registration id in the SharedPreferences file "gcm_stand_in".
 */
public final class GCMRegistrar {

	private static final String PREFERENCES = "gcm_stand_in";
	private static final String REGISTRATION_ID = "registrationId";

	private GCMRegistrar() {
	}

	/** The kept registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REGISTRATION_ID, "");
	}

	/** Makes up a registration id for the given senders and keeps it. */
	public static void register(Context context, String... senderIds) {
		// The library registers asynchronously; this stub stores an id at once.
		String registrationId = "gcm-stand-in-" + UUID.randomUUID().toString();
		preferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
	}

	/** Forgets the kept registration id. */
	public static void unregister(Context context) {
		preferences(context).edit().remove(REGISTRATION_ID).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
