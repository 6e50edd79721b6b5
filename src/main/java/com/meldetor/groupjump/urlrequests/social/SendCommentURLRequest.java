package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * Sends a comment as form data and returns the Comment that the server echoes in "data" ->
 * "comment", or null.
 */
public class SendCommentURLRequest extends FormDataURLRequest {

    /**
     * This class does no access-token check, unlike the fetch requests.
     */
    public SendCommentURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallbackObject, String urlPath) {
        super(callback, networkManagerCallbackObject, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params) {
        // Perform the request in the background.
        String response = (String)super.doInBackground();
        // Initializing Comment object.
        Comment comment;
        // Both branches start from null, so every parse failure below simply falls through to a
        // null result.
        if (response == null) {
            comment = null;
        } else {
            comment = null;
            // Initializing Gson object.
            Gson gson = new Gson();
            // Getting the returning object from the response.
            Object responseObject = parseResponseObject(gson, response);
            // Checking if the object is a stringMap.
            if (responseObject != null && responseObject.getClass() == StringMap.class) {
                // containsKey is checked before get. A key that is present with a null value still
                // fails the next null check.
                StringMap<?> responseStringMap = (StringMap<?>)responseObject;
                // Checking if the 'responseStringMap' is not empty and if the 'responseStringMap' contains the key 'data'.
                if (responseStringMap.size() > 0 && responseStringMap.containsKey("data")) {
                    // Getting the 'data' object from the 'responseStringMap'.
                    Object dataObject = responseStringMap.get("data");
                    // Checking if the object is a stringMap.
                    if (dataObject != null && dataObject.getClass() == StringMap.class) {
                        StringMap<?> dataStringMap = (StringMap<?>)dataObject;
                        // Checking if the 'dataStringMap' is not empty and if the 'dataStringMap' contains the key 'comment'.
                        if (dataStringMap.size() > 0 && dataStringMap.containsKey("comment")) {
                            // Getting the 'comment' object from the 'dataStringMap'.
                            Object commentObject = dataStringMap.get("comment");
                            // Checking if the object is a stringMap.
                            if (commentObject != null && commentObject.getClass() == StringMap.class) {
                                // An empty comment object gives null, not a blank Comment.
                                StringMap<?> commentStringMap = (StringMap<?>)commentObject;
                                // Checking if the 'commentStringMap' is not empty.
                                if (commentStringMap.size() > 0) {
                                    // Initializing the Comment object.
                                    comment = new Comment();
                                    // Parsing the comment.
                                    URLRequestParser.sharedInstance.parseCommentInfo(commentStringMap, comment);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returning the result.
        return comment;
    }
}
