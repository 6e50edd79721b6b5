package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * Fetches one post from "data" -> "thread" and returns it as a Post, or null.
 */
public class PostDetailsURLRequest extends URLRequest {

    public PostDetailsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallbackObject, String urlPath) {
        super(callback, networkManagerCallbackObject, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params) {
        // Perform the request in the background.
        String response = (String)super.doInBackground();
        // The check runs after the request is made, so a missing token still costs a network call,
        // but it always yields null.
        if (AppNetworkManager.sharedInstance.getAccessToken() == null) {
            return null;
        }
        // Initializing Post object.
        Post threadObject = null;
        // A null response skips parsing and returns null without changing status.
        if (response != null) {
            // Initializing Gson object.
            Gson gson = new Gson();
            // A malformed response is caught here: the status becomes NETWORK_ERROR and the method
            // returns null. It does not throw.
            Object responseObject = null;
            // Converting the string response into a dictionary.
            try {
                // Getting the returning object from the response.
                responseObject = gson.fromJson(response, Object.class);
            } catch (Exception ex) {
                // Printing the exception into the Console.
                ex.printStackTrace();
                // Changing the status.
                status = URLRequestStatus.NETWORK_ERROR;
            }
            // Checking if the object is a stringMap.
            if (responseObject != null && responseObject.getClass() == StringMap.class) {
                StringMap<?> returnStringMap = (StringMap<?>)responseObject;
                // Getting the 'data' object from the 'returnStringMap'.
                Object dataObject = returnStringMap.get("data");
                // Checking if the 'returnStringMap' is not empty.
                if (returnStringMap.size() > 0 && dataObject != null && dataObject.getClass() == StringMap.class) {
                    StringMap<?> dataStringMap = (StringMap<?>)dataObject;
                    // Getting the 'thread' object from the 'dataStringMap'.
                    Object threadObj = dataStringMap.get("thread");
                    // Checking if the 'dataStringMap' is not empty.
                    if (dataStringMap.size() > 0 && threadObj != null && threadObj.getClass() == StringMap.class) {
                        // A thread that is present but empty gives null, not an empty Post.
                        StringMap<?> threadStringMap = (StringMap<?>)threadObj;
                        if (threadStringMap.size() > 0) {
                            // Initializing the Post object.
                            threadObject = new Post();
                            // The parser is assumed to leave getJumper() non-null, because the
                            // next line dereferences it without a check.
                            URLRequestParser.sharedInstance.parsePostInfo(threadStringMap, threadObject);
                            // Updating the 'fullName' property.
                            threadObject.getJumper()
                                    .setFullName(String.format("%s %s", threadObject.getJumper().getFirstName(), threadObject.getJumper().getLastName()));
                        }
                    }
                }
            }
        }
        // Returning the result.
        return threadObject;
    }
}
