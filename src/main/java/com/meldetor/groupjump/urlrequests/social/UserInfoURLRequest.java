/*
 * Runs the request through URLRequest and reads the JSON path data.user, filling a new User
 * through URLRequestParser.parseUserInfo. A null response, a missing or non-object step, or an
 * empty user object yields null.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * Parses the signed-in user found under data.user into a User, or null when it is missing.
 */
public class UserInfoURLRequest extends URLRequest
{
    public UserInfoURLRequest(URLRequestCallback callback, NetworkManagerCallback managerCallback,
                              String serviceURL)
    {
        super(callback, managerCallback, serviceURL);
    }

    /**
     * No stored access token is required: the token may be the one passed in right after login.
     */
    @Override
    protected Object doInBackground(Void... params)
    {
        String responseString = (String)super.doInBackground();
        User user = null;
        if(responseString != null) {
            Gson gson = new Gson();
            Object object = parseResponseObject(gson, responseString);
            // These are exact StringMap class tests, so an array or primitive at the top level, at
            // data or at data.user leads to null.
            if (object != null && object.getClass() == StringMap.class) {
                StringMap<?> objectInfo = (StringMap<?>)object;
                Object objectData = objectInfo.get("data");
                if (objectData != null && objectData.getClass() == StringMap.class) {
                    Object objectUser = ((StringMap<?>)objectData).get("user");
                    // An empty user object {} counts as missing, so the result is null rather than
                    // a User with all fields null.
                    if (objectUser != null && objectUser.getClass() == StringMap.class
                            && ((StringMap<?>)objectUser).size() > 0) {
                        // The User is created only once data.user is known to be a non-empty
                        // object, so a returned User has always gone through parseUserInfo.
                        user = new User();
                        URLRequestParser.sharedInstance.parseUserInfo((StringMap<?>)objectUser, user);
                    }
                }
            }
        }

        return user;
    }

}
