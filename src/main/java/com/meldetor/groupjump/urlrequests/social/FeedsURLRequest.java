/*
 * Loads a feed thread and returns a mixed list of advertisement and post models. doInBackground
 * fetches the body and parses it with Gson into an object tree only when the shared network
 * manager holds an access token. It then walks data.thread. An entry whose type is "postAd"
 * becomes an AdvertisementFeed. Every other non-empty entry becomes a Post and is kept only if
 * parsing gave it a jumper. Once a token and a body exist, the result is an empty list rather than
 * null when nothing parses, and a JSON failure also sets status to NETWORK_ERROR.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.ads.AdvertisementFeed;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class FeedsURLRequest extends URLRequest
{
    public FeedsURLRequest(URLRequestCallback callback, NetworkManagerCallback managerCallback,
                          String serviceURL)
    {
        super(callback, managerCallback, serviceURL);
    }

    // instance methods

    @Override
    protected Object doInBackground(Void... params)
    {
        // The network call runs before the token check, so the request goes out even without a
        // token. The token only decides whether the body is parsed.
        String responseString = (String)super.doInBackground();
        ArrayList<Object> results = null;
        if(AppNetworkManager.sharedInstance.getAccessToken() != null) {
            if (responseString != null) {
                // The list is created before parsing, so the caller gets an empty list, not null,
                // for a malformed or empty response.
                results = new ArrayList<Object>(0);
                Gson gson = new Gson();
                Object object = null;
                // Gson is called directly instead of parseResponseObject. Any exception is logged,
                // marks the request as a network error and leaves object null, so every check
                // below is skipped.
                try {
                    object = gson.fromJson(responseString, Object.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    this.status = URLRequestStatus.NETWORK_ERROR;
                }
                if (object != null && object.getClass() == StringMap.class) {
                    StringMap<?> objectInfo = (StringMap<?>) object;
                    Object objectData = objectInfo.get("data");
                    if (objectInfo.size() > 0 && objectData != null && objectData.getClass() == StringMap.class) {
                        StringMap<?> objectDataInfo = (StringMap<?>) objectData;
                        Object objectThreadArrayList = objectDataInfo.get("thread");
                        if (objectDataInfo.size() > 0 && objectThreadArrayList != null &&
                                objectThreadArrayList.getClass() == ArrayList.class) {
                            ArrayList<?> arrayList = (ArrayList<?>) objectThreadArrayList;
                            if (arrayList.size() > 0) {
                                for (Object obj : arrayList) {
                                    if (obj != null && obj.getClass() == StringMap.class) {
                                        StringMap<?> map = (StringMap<?>) obj;
                                        if (map.size() > 0) {
                                            // Only the exact string "postAd" selects the
                                            // advertisement branch. An entry with no type key is
                                            // treated as a post.
                                            if (map.containsKey("type") &&
                                                    map.get("type").equals("postAd")) {
                                                AdvertisementFeed advertisementFeed = new AdvertisementFeed();
                                                URLRequestParser.sharedInstance.parseAdvertisementFeed(map,
                                                        advertisementFeed);
                                                results.ensureCapacity(results.size() + 1);
                                                results.add(advertisementFeed);
                                            } else {
                                                Post post = new Post();
                                                URLRequestParser.sharedInstance.parsePostInfo(map, post);
                                                // Posts without a parsed jumper are dropped, while
                                                // advertisements are kept without that test.
                                                if (post.getJumper() != null) {
                                                    results.ensureCapacity(results.size() + 1);
                                                    results.add(post);
                                                }
                                            }
                                        }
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
