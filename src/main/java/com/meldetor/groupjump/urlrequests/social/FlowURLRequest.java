/*
 * Fetches the flow stream and turns it into a list of feed entries. doInBackground runs the
 * network call first. It parses the body only when the shared network manager holds an access
 * token and the body is non-null, using a Gson with HTML escaping disabled via
 * parseResponseObject. The walk over data.stream sits in the public static setFlowFeedsArrayList,
 * so code already holding a parsed tree can call it. Each non-empty stream object is passed,
 * together with the results list, to URLRequestParser.parseFlowFeedInfo. This method never adds to
 * the list itself.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class FlowURLRequest extends URLRequest
{
    public FlowURLRequest(URLRequestCallback callback, NetworkManagerCallback managerCallback,
                           String serviceURL)
    {
        super(callback, managerCallback, serviceURL);
    }

    // instance methods

    @Override
    protected Object doInBackground(Void... params)
    {
        String responseString = (String)super.doInBackground();
        ArrayList<Object> results = null;
        // Without a token the body is discarded and the result stays null, even though the call
        // has already been made.
        if(AppNetworkManager.sharedInstance.getAccessToken() != null) {
            if (responseString != null) {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                Object object = parseResponseObject(gson, responseString);
                results = FlowURLRequest.setFlowFeedsArrayList(object);
            }
        }

        return results;
    }

    /**
     * Returns null for a null or non-map object, a missing or empty data map, or an absent or
     * empty stream array. Otherwise it returns a list, which may be empty.
     */
    public static ArrayList<Object> setFlowFeedsArrayList(Object object) {
        ArrayList<Object> results = null;
        if (object != null && object.getClass() == StringMap.class) {
            StringMap<?> resultInfo = (StringMap<?>) object;
            if (resultInfo.size() > 0) {
                Object objectData = resultInfo.get("data");
                if (objectData != null && objectData.getClass() == StringMap.class) {
                    StringMap<?> objectDataInfo = (StringMap<?>) objectData;
                    Object objectStream = objectDataInfo.get("stream");
                    if (objectDataInfo.size() > 0 && objectStream != null &&
                            objectStream.getClass() == ArrayList.class) {
                        ArrayList<?> arrayList = (ArrayList<?>) objectStream;
                        if (arrayList.size() > 0) {
                            // The capacity is only a hint; the final size depends on what
                            // parseFlowFeedInfo adds.
                            results = new ArrayList<Object>(arrayList.size());
                            for (Object obj : arrayList) {
                                if (obj != null && obj.getClass() == StringMap.class) {
                                    StringMap<?> map = (StringMap<?>) obj;
                                    if (map.size() > 0) {
                                        URLRequestParser.sharedInstance.parseFlowFeedInfo(map, results);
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
