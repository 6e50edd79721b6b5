/*
 * Fetches company details and parses them into a MembershipCard.Company through the shared app
 * parser, reading only the object under "data". A null body, a non-map top level, a missing or
 * non-map "data", or an empty map at either level returns null.
 */
package com.meldetor.jumpsite.urlrequests;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppURLRequestParser;

/**
 * This call is to get the premium company information.
 */
public class PremiumInfoRequest extends FormDataURLRequest
{
    public PremiumInfoRequest(URLRequestCallback requestCallback,
                              NetworkManagerCallback networkCallback,
                              String urlPath)
    {
        super(requestCallback, networkCallback, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        String responseString = (String) super.doInBackground();

        MembershipCard.Company company = null;

        // A null body skips parsing and returns null.
        if (responseString != null)
        {
            // The raw response is printed to standard output before parsing.
            System.out.println(responseString);
            Gson gson = new Gson();
            Object resultObject = parseResponseObject(gson, responseString);

            // Exact class equality is required, so only a StringMap produced by Gson passes.
            if (resultObject != null && resultObject.getClass() == StringMap.class)
            {
                StringMap results = (StringMap) resultObject;

                Object dataObject = results.get("data");

                if (results.size() > 0 &&
                        dataObject != null &&
                        dataObject.getClass() == StringMap.class)
                {
                    StringMap dataResults = (StringMap) dataObject;

                    // Whatever the parser returns, including null, is the task's result.
                    if (dataResults.size() > 0)
                        company = AppURLRequestParser.INSTANCE.parseCompanyInfo(dataResults);
                }
            }
        }

        return company;
    }
}
