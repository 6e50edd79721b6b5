package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * Fetches the list of private-message threads from "data" -> "message" (a singular key) and
 * returns a list of PrivateMessage objects, or null.
 */
public class PrivateMessageThreadsURLRequest extends URLRequest {

    public PrivateMessageThreadsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallbackObject, String urlPath) {
        super(callback, networkManagerCallbackObject, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params) {
        // Perform the request in the background.
        String response = (String)super.doInBackground();
        // A null token returns null even when the response succeeded.
        if (AppNetworkManager.sharedInstance.getAccessToken() == null) {
            return null;
        }
        // Initializing arrayList object.
        ArrayList<PrivateMessage> messagesArray = null;
        if (response != null) {
            // Initializing Gson object.
            Gson gson = new Gson();
            // Getting the returning object from the response.
            Object responseObject = parseResponseObject(gson, response);
            // Checking if the object is a stringMap.
            if (responseObject != null && responseObject.getClass() == StringMap.class) {
                // Only a top-level JSON object is accepted. A top-level array or primitive gives
                // null.
                StringMap<?> returnStringMap = (StringMap<?>)responseObject;
                // Getting the 'data' object from the 'returnStringMap'.
                Object dataObject = returnStringMap.get("data");
                // Checking if the 'returnStringMap' is not empty.
                if (returnStringMap.size() > 0 && dataObject != null && dataObject.getClass() == StringMap.class) {
                    StringMap<?> dataStringMap = (StringMap<?>)dataObject;
                    // Getting the 'message' object from the 'dataStringMap'.
                    Object messageObject = dataStringMap.get("message");
                    // Checking if the 'dataStringMap' is not empty.
                    if (dataStringMap.size() > 0 && messageObject != null && messageObject.getClass() == ArrayList.class) {
                        // An empty list gives null, not an empty list.
                        ArrayList<?> messageList = (ArrayList<?>)messageObject;
                        // Checking if the 'messageList' is not empty.
                        if (messageList.size() > 0) {
                            // Initializing the arrayList object.
                            messagesArray = new ArrayList<PrivateMessage>(messageList.size());
                            // Going through the 'messageList'.
                            for (Object messageDictionaryObject : messageList) {
                                // Checking if the message dictionary is a valid StringMap
                                if (messageDictionaryObject != null && messageDictionaryObject.getClass() == StringMap.class) {
                                    // Invalid entries are skipped, so the result can be empty even
                                    // though it was created.
                                    StringMap<?> privateMessageInfo = (StringMap<?>)messageDictionaryObject;
                                    // fullName is rebuilt as "first last". A missing name part
                                    // prints as "null", for example "Ann null".
                                    if (privateMessageInfo.size() > 0) {
                                        // Initializing the private message object.
                                        PrivateMessage privateMessageObject = new PrivateMessage();
                                        // Parsing the private message.
                                        URLRequestParser.sharedInstance.parsePrivateMessageInfo(privateMessageInfo, privateMessageObject);
                                        // Updating the 'fullName' property.
                                        privateMessageObject.getJumper()
                                                .setFullName(String.format("%s %s", privateMessageObject.getJumper().getFirstName(), privateMessageObject.getJumper().getLastName()));
                                        // Adding the object into the array.
                                        messagesArray.add(privateMessageObject);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returning the result.
        return messagesArray;
    }
}
