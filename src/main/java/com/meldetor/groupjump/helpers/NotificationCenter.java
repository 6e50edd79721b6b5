package com.meldetor.groupjump.helpers;

import java.util.HashMap;

/**
 * Holds notifications under a key until the receiving screen pulls and removes them.
 */
public enum NotificationCenter {

    INSTANCE;

    private HashMap<String, Notification> notifications = new HashMap<String, Notification>();

    public void register(String key, Notification notification) {
        // Registering again under the same key replaces a notification that has not yet been
        // pulled.
        notifications.put(key, notification);
    }

    /**
     * Returns null when nothing is registered under the key; the entry stays until remove.
     */
    public Notification pull(String key) {
        return notifications.get(key);
    }

    public void remove(String key) {
        notifications.remove(key);
    }
}
