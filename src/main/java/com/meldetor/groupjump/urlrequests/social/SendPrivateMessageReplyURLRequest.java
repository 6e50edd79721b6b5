package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * Sends a private-message reply as form data and returns the PrivateMessage built from the first
 * element of "data" -> "reply", or null.
 */
public class SendPrivateMessageReplyURLRequest extends FormDataURLRequest {

    public SendPrivateMessageReplyURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallbackObject, String urlPath) {
        super(callback, networkManagerCallbackObject, urlPath);
    }

    /**
     * There is no token check here; malformed JSON is reported as a network error.
     */
    @Override
    protected Object doInBackground(Void... params) {
        // Perform the request in the background.
        String response = (String)super.doInBackground();
        // Initializing PrivateMessage object.
        PrivateMessage privateMessageObject;
        // A null response and any parse mismatch both give null, so callers cannot tell a network
        // failure from an unexpected body.
        if (response == null) {
            privateMessageObject = null;
        } else {
            privateMessageObject = null;
            // Initializing Gson object.
            Gson gson = new Gson();
            // Getting the returning object from the response.
            Object responseObject = parseResponseObject(gson, response);
            // Checking if the object is a stringMap.
            if (responseObject != null && responseObject.getClass() == StringMap.class) {
                StringMap<?> responseStringMap = (StringMap<?>)responseObject;
                // Checking if the 'responseStringMap' is not empty and if the 'responseStringMap' contains the key 'data'.
                if (responseStringMap.size() > 0 && responseStringMap.containsKey("data")) {
                    // Getting the 'data' object from the 'responseStringMap'.
                    Object dataObject = responseStringMap.get("data");
                    // Checking if the object is a stringMap.
                    if (dataObject != null && dataObject.getClass() == StringMap.class) {
                        StringMap<?> dataStringMap = (StringMap<?>)dataObject;
                        // Checking if the 'dataStringMap' is not empty and if the 'dataStringMap' contains the key 'reply'.
                        if (dataStringMap.size() > 0 && dataStringMap.containsKey("reply")) {
                            // Getting the 'reply' object from the 'dataStringMap'.
                            Object replyObject = dataStringMap.get("reply");
                            // Checking if the object is a ArrayList<?>.
                            if (replyObject != null && replyObject.getClass() == ArrayList.class) {
                                // Here "reply" must be a list. The keyed-object form that the
                                // single-thread request also accepts is treated as missing.
                                ArrayList<?> replyArray = (ArrayList<?>)replyObject;
                                // Checking if the 'replyArray' is not empty.
                                if (replyArray.size() > 0) {
                                    // Getting the first object in the 'replyArray'.
                                    Object replyDictionaryObject = replyArray.get(0);
                                    // Checking if the object is a stringMap.
                                    if (replyDictionaryObject != null && replyDictionaryObject.getClass() == StringMap.class) {
                                        // Only the first reply is parsed. Any further elements are
                                        // ignored.
                                        StringMap<?> messageDict = (StringMap<?>)replyDictionaryObject;
                                        // Checking if the 'messageDict' is not empty.
                                        if (messageDict.size() > 0) {
                                            // Initializing the PrivateMessage object.
                                            privateMessageObject = new PrivateMessage();
                                            // Parsing the message.
                                            URLRequestParser.sharedInstance.parsePrivateMessageInfo(messageDict, privateMessageObject);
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
        return privateMessageObject;
    }
}
