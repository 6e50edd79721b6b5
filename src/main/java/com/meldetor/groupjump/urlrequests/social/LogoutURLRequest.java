/*
 * Sends the logout call and reports whether the server answered with a non-empty JSON object. The
 * body is examined only when an access token is stored. Success does not depend on any field
 * inside the response, and this code only reads the token, never clearing it.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

public class LogoutURLRequest extends URLRequest
{
    public LogoutURLRequest(URLRequestCallback callback, NetworkManagerCallback managerCallback,
                          String serviceURL)
    {
        super(callback, managerCallback, serviceURL);
    }

    // instance methods

    @Override
    protected Object doInBackground(Void... params)
    {
        String responseString = (String)super.doInBackground();
        Boolean success = false;
        if(AppNetworkManager.sharedInstance.getAccessToken() != null && responseString != null) {
            Gson gson = new Gson();
            Object object = parseResponseObject(gson, responseString);
            if (object != null && object.getClass() == StringMap.class) {
                StringMap<?> objectInfo = (StringMap<?>) object;
                // Any non-empty top-level object counts as success, whatever its keys; an error
                // object would count too.
                if (objectInfo.size() > 0) {
                    success = true;
                }
            }
        }

        return success;
    }

}
