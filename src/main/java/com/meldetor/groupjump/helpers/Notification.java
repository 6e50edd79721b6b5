package com.meldetor.groupjump.helpers;

import java.util.HashMap;

/**
 * A bag of named values handed from one screen to the next through NotificationCenter.
 */
public class Notification {

    private HashMap<String, Object> data = new HashMap<String, Object>();

    public void addData(String key, Object value) {
        // A key added twice keeps only the later value; getData gives null for an absent key.
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }
}
