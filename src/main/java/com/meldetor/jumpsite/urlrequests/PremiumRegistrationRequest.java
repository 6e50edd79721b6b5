/*
 * Turns a registration response into a MemberResultInfo. The text from the parent form-data
 * request is parsed by Gson into nested StringMaps, and the non-empty map under "data" is given to
 * the shared member-result parser. Its result is returned, so a successful registration yields the
 * same shape as a login.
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
 * This call registers a new account and parses the returned member result info.
 */
public class PremiumRegistrationRequest extends FormDataURLRequest
{
    public PremiumRegistrationRequest(URLRequestCallback requestCallback,
                               NetworkManagerCallback networkCallback,
                               String urlPath)
    {
        super(requestCallback, networkCallback, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        String responseString = (String) super.doInBackground();

        MemberResultInfo registrationResultInfo = null;

        // A null response skips parsing, and the task returns null.
        if (responseString != null)
        {
            Gson gson = new Gson();
            Object resultObject = parseResponseObject(gson, responseString);

            // Only an exact StringMap top level is read; arrays or other types give null.
            if (resultObject != null && resultObject.getClass() == StringMap.class)
            {
                StringMap results = (StringMap) resultObject;

                Object dataObject = results.get("data");

                // A missing "data" key, or one holding a non-map value such as a string, returns
                // null.
                if (results.size() > 0 && dataObject != null &&
                        dataObject.getClass() == StringMap.class)
                {
                    StringMap dataResults = (StringMap) dataObject;

                    // An empty data map, as in {"data":{}}, returns null instead of calling the
                    // parser.
                    if (dataResults.size() > 0)
                    {
                        registrationResultInfo =
                                AppURLRequestParser.INSTANCE.parseMemberResultInfo(dataResults);
                    }
                }
            }
        }

        return registrationResultInfo;
    }
}
