/*
 * Sends the login form and, on success, stores the returned access token in the shared
 * AppNetworkManager. The feed, flow, board, groups and logout requests check for that token there.
 * The result is a Boolean that is true only when data.accessToken is present with a non-null
 * value.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

public class LoginURLRequest extends FormDataURLRequest
{

    public LoginURLRequest(URLRequestCallback callback, NetworkManagerCallback managerCallback,
                       String serviceURL)
    {
        super(callback, managerCallback, serviceURL);
    }

    // instance methods

    @Override
    protected Object doInBackground(Void... params)
    {
        // The form-data base class makes the call. A null body leaves success false.
        String responseString = (String)super.doInBackground();
        Boolean success = false;
        if(responseString != null) {
            Gson gson = new Gson();
            Object object = parseResponseObject(gson, responseString);
            if (object != null && object.getClass() == StringMap.class) {
                StringMap<?> objectInfo = (StringMap<?>) object;
                Object objectData = objectInfo.get("data");
                if (objectInfo.size() > 0 && objectData != null && objectData.getClass() == StringMap.class) {
                    StringMap<?> objectDataInfo = (StringMap<?>) objectData;
                    if (objectDataInfo.size() > 0) {
                        Object objAccessToken = objectDataInfo.get("accessToken");
                        // Only a non-null accessToken counts; the data map's other keys are not
                        // read here.
                        if (objAccessToken != null) {
                            String accessToken = (String) objAccessToken;
                            AppNetworkManager.sharedInstance.setAccessToken(accessToken);
                            success = true;
                        }
                    }
                }
            }
        }

        return success;
    }

}
