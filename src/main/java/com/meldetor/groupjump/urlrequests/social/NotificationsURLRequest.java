package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.BaseNotification;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * Fetches the notification stream and turns each entry of "data" -> "stream" into a
 * BaseNotification. The result is null unless the stream is a non-empty list; it may still come
 * back as an empty list when no entry has a message.
 */
public class NotificationsURLRequest extends URLRequest {

    public NotificationsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallbackObject, String urlPath) {
        super(callback, networkManagerCallbackObject, urlPath);
    }

    /**
     * Unlike the sibling requests, this does not check the access token or a null response before
     * parsing; a null response parses to null, and malformed JSON is reported as a network error.
     */
    @Override
    protected Object doInBackground(Void... params) {
        // Perform the request in the background.
        String response = (String)super.doInBackground();
        // Stays null on every path where the expected structure is missing, so callers must tell
        // null apart from an empty list.
        ArrayList<BaseNotification> notificationList = null;
        // Initializing Gson object.
        Gson gson = new Gson();
        // Getting the returning object from the response.
        Object responseObject = parseResponseObject(gson, response);
        // Checking if the object is a stringMap.
        if (responseObject != null && responseObject.getClass() == StringMap.class) {
            // The checks compare against the exact StringMap class, so a subclass or another Map
            // type is treated as missing data.
            StringMap<?> returnStringMap = (StringMap<?>)responseObject;
            // Checking if the 'returnStringMap' is not empty.
            if (returnStringMap.size() > 0) {
                // Getting the 'data' object from the 'returnStringMap'.
                Object dataObject = returnStringMap.get("data");
                // Checking if the object is a stringMap.
                if (dataObject != null && dataObject.getClass() == StringMap.class) {
                    StringMap<?> dataStringMap = (StringMap<?>)dataObject;
                    // Getting the 'stream' object from the 'dataStringMap'.
                    Object streamObject = dataStringMap.get("stream");
                    // Checking if the 'dataStringMap' and object are not empty.
                    if (dataStringMap.size() > 0 && streamObject != null && streamObject.getClass() == ArrayList.class) {
                        // An exact ArrayList class check is used because Gson maps JSON arrays to
                        // ArrayList when parsing into Object.
                        ArrayList<?> streamList = (ArrayList<?>)streamObject;
                        // Checking if the 'streamList' is not empty.
                        if (streamList.size() > 0) {
                            // Initializing ArrayList objects.
                            notificationList = new ArrayList<BaseNotification>(0);
                            // Going through the'streamList' list.
                            for (Object streamDictionaryObject : streamList) {
                                // Checking if the object is a stringMap.
                                if (streamDictionaryObject != null && streamDictionaryObject.getClass() == StringMap.class) {
                                    // Null entries, non-object entries and empty objects in the
                                    // stream are skipped silently, not reported.
                                    StringMap<?> streamStringMap = (StringMap<?>)streamDictionaryObject;
                                    // An empty object would give a notification with no fields, so
                                    // it is never parsed.
                                    if (streamStringMap.size() > 0) {
                                        // Initializing BaseNotification object.
                                        BaseNotification notificationObject = new BaseNotification();
                                        // Parsing the info into the notificationObject.
                                        URLRequestParser.sharedInstance.parseNotificationInfo(streamStringMap, notificationObject);
                                        // Checking if the 'message' is exist in the notificationObject.
                                        if (notificationObject.getMessage() != null && notificationObject.getMessage().length() > 0) {
                                            // Increasing the capacity of the 'notificationList' object, if needed.
                                            notificationList.ensureCapacity(notificationList.size() + 1);
                                            // Adding the notificationObject to the 'notificationList'.
                                            notificationList.add(notificationObject);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returning the result.
        return notificationList;
    }

    /**
     * Holds notifications split into three categories. Each list starts empty, not null, and the
     * getters hand out the live lists, so callers change this holder's own state.
     */
    public static class UserNotifications {
        private ArrayList<BaseNotification> boardNotifications = new ArrayList<>(0);
        private ArrayList<BaseNotification> newContactNotifications = new ArrayList<>(0);
        private ArrayList<BaseNotification> privateMessageNotifications = new ArrayList<>(0);

        public ArrayList<BaseNotification> getBoardNotifications() {
            return boardNotifications;
        }

        public ArrayList<BaseNotification> getNewContactNotifications() {
            return newContactNotifications;
        }

        public ArrayList<BaseNotification> getPrivateMessageNotifications() {
            return privateMessageNotifications;
        }
    }
}
