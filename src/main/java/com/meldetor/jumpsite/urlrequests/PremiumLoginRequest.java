/*
 * Turns a login response into a MemberResultInfo. The parent form-data request supplies the
 * response text, Gson parses it into nested StringMaps, and the map under "data" goes to the
 * shared member-result parser, the same one used by the registration and the other login request.
 */
package com.meldetor.jumpsite.urlrequests;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppURLRequestParser;
import com.meldetor.jumpsite.models.MemberResultInfo;

/**
 * This call logs in and parses the returned member result info.
 */
public class PremiumLoginRequest extends FormDataURLRequest
{
    public PremiumLoginRequest(URLRequestCallback requestCallback,
                               NetworkManagerCallback networkCallback,
                               String urlPath)
    {
        super(requestCallback, networkCallback, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        String responseString = (String) super.doInBackground();

        MemberResultInfo loginResultInfo = null;

        // A null response skips parsing, so the task returns null.
        if (responseString != null)
        {
            Gson gson = new Gson();
            Object resultObject = parseResponseObject(gson, responseString);

            // A top level that is not exactly a StringMap, such as a JSON array, gives null.
            if (resultObject != null && resultObject.getClass() == StringMap.class)
            {
                StringMap results = (StringMap) resultObject;

                Object dataObject = results.get("data");

                // The results.size() check is implied by a non-null "data" entry; a missing or
                // non-map "data" gives null.
                if (results.size() > 0 &&
                        dataObject != null &&
                        dataObject.getClass() == StringMap.class)
                {
                    StringMap dataResults = (StringMap) dataObject;

                    // Example: {"data":{}} has an empty data map and returns null; any non-empty
                    // map is passed on, and the parser's result is returned as is.
                    if (dataResults.size() > 0)
                        loginResultInfo =
                                AppURLRequestParser.INSTANCE.parseMemberResultInfo(dataResults);
                }
            }
        }

        return loginResultInfo;
    }
}
