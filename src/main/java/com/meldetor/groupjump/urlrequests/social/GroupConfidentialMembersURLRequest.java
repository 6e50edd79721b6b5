/*
 * Fetches the members of a confidential group and returns them as Jumper models. The body goes
 * through parseResponseObject, and data.result must be an array whose elements are themselves
 * jumper objects. URLRequestParser.parseJumperInfo fills a new Jumper from each element. No access
 * token check is made here. The result is null unless data.result is a non-empty array, and it is
 * an empty list when every element is skipped.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class GroupConfidentialMembersURLRequest extends URLRequest
{

    public GroupConfidentialMembersURLRequest(URLRequestCallback callback,
                                              NetworkManagerCallback networkManagerCallback, String serviceURL)
    {
        super(callback, networkManagerCallback, serviceURL);
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        String data = (String)super.doInBackground();
        ArrayList<Jumper> secretGroupMembers = null;
        if(data != null) {
            Gson gson = new Gson();
            Object object = parseResponseObject(gson, data);
            if (object != null && object.getClass() == StringMap.class) {
                StringMap<?> objectInfo = (StringMap<?>) object;
                if (objectInfo.size() > 0 && objectInfo.containsKey("data")) {
                    Object objectData = objectInfo.get("data");
                    if (objectData != null && objectData.getClass() == StringMap.class) {
                        StringMap<?> dataMap = (StringMap<?>) objectData;
                        // containsKey alone does not prove a usable value, so the next check also
                        // rejects a result that is null or not an array.
                        if (dataMap.size() > 0 && dataMap.containsKey("result")) {
                            Object objectResult = dataMap.get("result");
                            if (objectResult != null &&
                                    objectResult.getClass() == ArrayList.class) {
                                ArrayList<?> arrayList = (ArrayList<?>) objectResult;
                                if (arrayList.size() > 0) {
                                    // The list starts with zero capacity and grows by one slot
                                    // before each add.
                                    secretGroupMembers = new ArrayList<>(0);
                                    for (Object obj : arrayList) {
                                        if (obj != null && obj.getClass() == StringMap.class) {
                                            // Each array element holds the jumper's fields
                                            // directly, with no wrapper object around them.
                                            StringMap<?> jumperInfo = (StringMap<?>) obj;
                                            if (jumperInfo.size() > 0) {
                                                // Empty element maps are skipped, so no blank Jumper
                                                // is added.
                                                Jumper jumper = new Jumper();
                                                URLRequestParser.sharedInstance.parseJumperInfo(jumperInfo, jumper);
                                                secretGroupMembers.ensureCapacity(secretGroupMembers.size() + 1);
                                                secretGroupMembers.add(jumper);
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

        return secretGroupMembers;
    }
}
