package com.meldetor.groupjump.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the device for push messages when no registration id is kept yet.
 */
public enum AppGCMServerUtilities {

    INSTANCE;

    // No push sender is configured, so this is a local placeholder.
    private static final String SENDER_ID = "groupjump";

    /**
     * Repeated calls register only while no registration id is kept.
     */
    public void handleGCMRegistration(Context context) {
        String registrationId = GCMRegistrar.getRegistrationId(context);
        // getRegistrationId gives "" when this device has none yet.
        if (registrationId.equals("")) {
            GCMRegistrar.register(context, SENDER_ID);
        }
    }
}
