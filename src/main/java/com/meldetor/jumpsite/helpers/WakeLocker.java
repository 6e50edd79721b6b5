/*
 * Keeps one static partial wake lock shared by all callers. acquire releases any lock already held
 * before taking a new one, and release drops the lock and clears the field.
 */
package com.meldetor.jumpsite.helpers;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock from acquire until release.
 */
public abstract class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        if (wakeLock != null) {
            wakeLock.release();
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running while the screen may turn off.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jumpsite:WakeLocker");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
