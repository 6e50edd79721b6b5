/*
 * Loads one group from the object under "data" in the response. The map is parsed into a new Group
 * by the shared app parser, and the group is stored in AppNetworkManager before it is returned;
 * any missing, mistyped or empty level gives null.
 */
package com.meldetor.jumpsite.urlrequests;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.AppURLRequestParser;

public class PremiumGroupURLRequest extends FormDataURLRequest
{
    public PremiumGroupURLRequest(URLRequestCallback requestCallback,
                                  NetworkManagerCallback networkCallback,
                                  String urlPath)
    {
        super(requestCallback, networkCallback, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        String resultStr = (String) super.doInBackground();

        Group newGroup = null;

        // A null body skips all parsing and returns null.
        if (resultStr != null)
        {
            Gson gson = new Gson();
            Object resultObject = parseResponseObject(gson, resultStr);

            // Only an exact StringMap is accepted here; other top-level types give null.
            if (resultObject != null && resultObject.getClass() == StringMap.class)
            {
                StringMap results = (StringMap) resultObject;

                Object dataObject = results.get("data");

                if (results.size() > 0 &&
                        dataObject != null &&
                        dataObject.getClass() == StringMap.class)
                {
                    StringMap dataResults = (StringMap) dataObject;
                    if (dataResults.size() > 0)
                    {
                        newGroup = new Group();
                        // The parser fills the Group passed in, and its return value is what gets
                        // stored and returned.
                        newGroup = AppURLRequestParser.INSTANCE.parseDefaultGroupInfo(
                                dataResults, newGroup);
                        // This shared assignment happens on the background thread, before the
                        // caller gets the result; when parsing stops early it is skipped and the
                        // group stored earlier stays in place.
                        AppNetworkManager.INSTANCE.setGroup(newGroup);
                    }
                }
            }
        }

        return newGroup;
    }
}
