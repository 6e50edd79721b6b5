/*
 * Shows a fixed toast for each received broadcast without reading the intent, holding a wake lock
 * through WakeLocker from before the toast until after it is posted.
 */
package com.meldetor.jumpsite.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class PushNotificationBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String newMessage = "Notification received.";
        WakeLocker.acquire(context);

        // Showing received message
        Toast.makeText(
                context,
                "New Message: " + newMessage, Toast.LENGTH_LONG)
                .show();

        // Releasing wake lock
        WakeLocker.release();
    }
}
