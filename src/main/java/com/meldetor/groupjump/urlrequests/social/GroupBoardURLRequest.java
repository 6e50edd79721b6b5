/*
 * Loads a board thread as a list of Post models. The body is always fetched first, and it is
 * parsed only when the shared network manager holds an access token and the body is non-null. Gson
 * reads it directly, and a parse exception is logged and recorded as NETWORK_ERROR. Each non-empty
 * object in data.thread is parsed into a Post by URLRequestParser and kept only if it ends up with
 * a jumper. The result is null unless the thread array is present and non-empty.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class GroupBoardURLRequest extends URLRequest
{
    public GroupBoardURLRequest(URLRequestCallback callback, NetworkManagerCallback managerCallback,
                                String serviceURL)
    {
        super(callback, managerCallback, serviceURL);
    }

    // instance methods

    @Override
    protected Object doInBackground(Void... params)
    {
        String responseString = (String)super.doInBackground();
        ArrayList<Post> results = null;
        if(AppNetworkManager.sharedInstance.getAccessToken() != null) {
            if (responseString != null) {
                Gson gson = new Gson();
                Object object = null;
                // Catching every exception keeps a malformed body from ending the background task.
                // The object then stays null, so the method returns null.
                try {
                    object = gson.fromJson(responseString, Object.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    this.status = URLRequestStatus.NETWORK_ERROR;
                }
                if (object != null && object.getClass() == StringMap.class) {
                    StringMap<?> objectInfo = (StringMap<?>) object;
                    Object objectData = objectInfo.get("data");
                    // The data map, and below it the thread array, must be non-empty and of the
                    // exact StringMap or ArrayList class that Gson produces for JSON objects and
                    // arrays.
                    if (objectInfo.size() > 0 && objectData != null && objectData.getClass() == StringMap.class) {
                        StringMap<?> objectDataInfo = (StringMap<?>) objectData;
                        Object objectThreadArrayList = objectDataInfo.get("thread");
                        if (objectDataInfo.size() > 0 && objectThreadArrayList != null &&
                                objectThreadArrayList.getClass() == ArrayList.class) {
                            ArrayList<?> arrayList = (ArrayList<?>) objectThreadArrayList;
                            if (arrayList.size() > 0) {
                                // The list is allocated only once the thread array has at least
                                // one element, so a thread whose entries are all skipped yields an
                                // empty list rather than null.
                                results = new ArrayList<Post>(arrayList.size());
                                for (Object obj : arrayList) {
                                    if (obj != null && obj.getClass() == StringMap.class) {
                                        StringMap<?> map = (StringMap<?>) obj;
                                        if (map.size() > 0) {
                                            Post post = new Post();
                                            URLRequestParser.sharedInstance.parsePostInfo(map, post);
                                            // Dropping posts without a jumper means the list can
                                            // be shorter than the thread.
                                            if (post.getJumper() != null) {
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

        return results;
    }

}
