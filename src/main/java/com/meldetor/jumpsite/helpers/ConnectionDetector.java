/*
 * Returns true only when a ConnectivityManager exists, it reports an active network, and that
 * network is connected; a miss at any step gives false.
 */
package com.meldetor.jumpsite.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionDetector {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                // A network that is still connecting counts as not connected.
                return info.isConnected();
            }
        }
        return false;
    }
}
