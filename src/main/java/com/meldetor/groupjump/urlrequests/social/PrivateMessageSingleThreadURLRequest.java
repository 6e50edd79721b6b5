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
 * Fetches a single private-message thread. It reads "data" -> "messages" -> "reply", which the
 * server may send either as a keyed object or as a list.
 */
public class PrivateMessageSingleThreadURLRequest extends URLRequest {

    public PrivateMessageSingleThreadURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallbackObject, String urlPath) {
        // Each parsed message is added in order. The result is null when there are no usable
        // replies.
        super(callback, networkManagerCallbackObject, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params) {
        // Perform the request in the background.
        String response = (String)super.doInBackground();
        // The token check comes after the request, so its result is thrown away when the token is
        // null.
        if (AppNetworkManager.sharedInstance.getAccessToken() == null) {
            return null;
        }
        // Initializing arrayList object.
        ArrayList<PrivateMessage> privateMessagesArray = null;
        // A malformed JSON response is caught here and reported as a network error, like the
        // post-details request.
        if (response != null) {
            // Initializing Gson object.
            Gson gson = new Gson();
            // Getting the returning object from the response.
            Object responseObject = parseResponseObject(gson, response);
            // Checking if the object is a stringMap.
            if (responseObject != null && responseObject.getClass() == StringMap.class) {
                StringMap<?> returnStringMap = (StringMap<?>)responseObject;
                // Getting the 'data' object from the 'returnStringMap'.
                Object dataObject = returnStringMap.get("data");
                // Checking if the 'returnStringMap' is not empty.
                if (returnStringMap.size() > 0 && dataObject != null && dataObject.getClass() == StringMap.class) {
                    StringMap<?> dataStringMap = (StringMap<?>)dataObject;
                    // Getting the 'messages' object from the 'dataStringMap'.
                    Object messagesObject = dataStringMap.get("messages");
                    // Checking if the 'dataStringMap' and object are not empty.
                    if (dataStringMap.size() > 0 &&  messagesObject != null && messagesObject.getClass() == StringMap.class) {
                        StringMap<?> messagesStringMap = (StringMap<?>)messagesObject;
                        // Getting the 'reply' object from the 'messagesStringMap'.
                        Object replyObject = messagesStringMap.get("reply");
                        // Checking if the 'messagesStringMap' and 'replyObject' are not empty.
                        if (messagesStringMap.size() > 0 && replyObject != null) {
                            // If the 'replyObject' is a stringMap.
                            if (replyObject.getClass() == StringMap.class) {
                                // In the object form, every entry is read in the order the server
                                // sent it, so keys with a gap such as "0" and "2" give both
                                // messages.
                                StringMap<?> replyStringMap = (StringMap<?>)replyObject;
                                // Checking if the 'replyStringMap' is not empty.
                                if (replyStringMap.size() > 0) {
                                    // Initializing the 'privateMessagesArray'.
                                    privateMessagesArray = new ArrayList<PrivateMessage>(replyStringMap.size());
                                    // Adding all the objects into the 'privateMessagesArray'.
                                    for (Object messageDictionaryObject : replyStringMap.values()) {
                                        // Adding the object into the array.
                                        addPrivateMessageEntry(messageDictionaryObject, privateMessagesArray);
                                    }
                                }
                            }
                            // If the 'replyObject' is a ArrayList<?>.
                            else if (replyObject.getClass() == ArrayList.class) {
                                // In the list form, order follows the JSON array.
                                ArrayList<?> replyList = (ArrayList<?>)replyObject;
                                // Checking if the 'replyList' is not empty.
                                if (replyList.size() > 0) {
                                    // Initializing the 'privateMessagesArray'.
                                    privateMessagesArray = new ArrayList<PrivateMessage>(replyList.size());
                                    // Adding all the objects into the 'privateMessagesArray'.
                                    for (Object messageDictionaryObject : replyList) {
                                        // Adding the object into the array.
                                        addPrivateMessageEntry(messageDictionaryObject, privateMessagesArray);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returning the result.
        return privateMessagesArray;
    }

    // This method adding the object into the array.
    private void addPrivateMessageEntry(Object messageDictionaryObject, ArrayList<PrivateMessage> privateMessagesArray) {
        // If the 'messageDictionaryObject' is a stringMap.
        if (messageDictionaryObject != null && messageDictionaryObject.getClass() == StringMap.class && privateMessagesArray != null) {
            // This helper silently drops null, non-object or empty entries. The list may therefore
            // end up shorter than its initial capacity, or even empty.
            StringMap<?> messageDict = (StringMap<?>)messageDictionaryObject;
            // An empty object is not parsed, so no blank message is added.
            if (messageDict.size() > 0) {
                // Initializing the PrivateMessage object.
                PrivateMessage message = new PrivateMessage();
                // Parsing the message.
                URLRequestParser.sharedInstance.parsePrivateMessageInfo(messageDict, message);
                privateMessagesArray.add(message);
            }
        }
    }
}
