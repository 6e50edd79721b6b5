/*
 * Runs the request through URLRequest, then reads the JSON path data.update, but only when an
 * access token is stored and a response came back. Each non-empty object in that array becomes an
 * Update filled by URLRequestParser.parseUpdateInfo. Any missing or wrongly typed step, or an
 * empty array, yields null instead of a list.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.updates.Update;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * Parses the updates found under data.update into a list of Update objects, or null when there
 * are none.
 */
public class UpdatesURLRequest extends URLRequest
{
    public UpdatesURLRequest(URLRequestCallback callback, NetworkManagerCallback managerCallback,
                             String serviceURL)
    {
        super(callback, managerCallback, serviceURL);
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        // The base result is taken as the response text; null skips all parsing.
        String responseString = (String)super.doInBackground();
        ArrayList<Update> results = null;
        // Without a stored access token the response is ignored and null is returned, unlike
        // UserInfoURLRequest, which parses without one.
        if(AppNetworkManager.sharedInstance.getAccessToken() != null && responseString != null) {
            Gson gson = new Gson();
            Object object = parseResponseObject(gson, responseString);
            // These are exact class tests, so only a JSON object that Gson parsed into a StringMap
            // passes; an array or primitive at any step ends parsing with null.
            if (object != null && object.getClass() == StringMap.class) {
                StringMap<?> objectInfo = (StringMap<?>)object;
                Object objectData = objectInfo.get("data");
                if (objectData != null && objectData.getClass() == StringMap.class) {
                    Object objectUpdate = ((StringMap<?>)objectData).get("update");
                    if (objectUpdate != null && objectUpdate.getClass() == ArrayList.class) {
                        ArrayList<?> arrayList = (ArrayList<?>)objectUpdate;
                        // An empty array gives null rather than an empty list, so callers see no
                        // difference between no updates and a response that did not parse.
                        if (arrayList.size() > 0) {
                            results = new ArrayList<Update>(arrayList.size());
                            for (Object obj : arrayList) {
                                if (obj != null && obj.getClass() == StringMap.class) {
                                    StringMap<?> map = (StringMap<?>)obj;
                                    // Null entries, non-objects and empty objects are skipped, so
                                    // [{...}, {}, null] gives a list of one Update.
                                    if (map.size() > 0) {
                                        Update update = new Update();
                                        URLRequestParser.sharedInstance.parseUpdateInfo(map, update);
                                        results.add(update);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return results;
    }

}
