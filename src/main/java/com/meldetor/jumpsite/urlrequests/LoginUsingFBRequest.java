/*
 * Turns a login response into a MemberResultInfo. The parent form-data request returns the raw
 * response text, Gson turns it into nested StringMaps, and only the map under "data" is handed to
 * the shared app parser.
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
 * Request call that parses the member result info from the login response.
 */
public class LoginUsingFBRequest extends FormDataURLRequest
{
    public LoginUsingFBRequest(URLRequestCallback requestCallback,
                               NetworkManagerCallback networkCallback,
                               String urlPath)
    {
        super(requestCallback, networkCallback, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        // The parent sends the form request and yields the body as a string; a null body skips
        // parsing and returns null.
        String responseString = (String) super.doInBackground();

        MemberResultInfo loginResultInfo = null;

        if (responseString != null)
        {
            Gson gson = new Gson();
            Object resultObject = parseResponseObject(gson, responseString);

            // Exact class checks mean any other top-level shape, such as a JSON array, yields
            // null.
            if (resultObject != null && resultObject.getClass() == StringMap.class)
            {
                StringMap results = (StringMap) resultObject;

                Object dataObject = results.get("data");

                if (results.size() > 0 &&
                        dataObject != null &&
                        dataObject.getClass() == StringMap.class)
                {
                    StringMap dataResults = (StringMap) dataObject;

                    // An empty data object, as in {"data":{}}, returns null rather than an empty
                    // result.
                    if (dataResults.size() > 0)
                    {
                        loginResultInfo = new MemberResultInfo();
                        // The parser's return value replaces the instance created just above and
                        // becomes the task's result.
                        loginResultInfo =
                                AppURLRequestParser.INSTANCE.parseMemberResultInfo(dataResults);
                    }
                }
            }
        }

        return loginResultInfo;
    }
}
