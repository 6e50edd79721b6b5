/*
 * Fetches the groups the user belongs to and returns them as Group models carrying the user's
 * member type and role. doInBackground requires a stored access token and a non-null body. It
 * parses the body through parseResponseObject and hands the tree to the public static
 * setGroupsArrayList, which code holding a parsed object can also call directly. That method walks
 * data.jlist, where each entry wraps the group under "jumpsite" next to the user's "userType".
 * Entries without a non-empty jumpsite map are skipped.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class GroupsURLRequest extends URLRequest
{
    public GroupsURLRequest(URLRequestCallback callback, NetworkManagerCallback managerCallback,
                           String serviceURL)
    {
        super(callback, managerCallback, serviceURL);
    }

    // instance methods

    @Override
    protected Object doInBackground(Void... params)
    {
        String responseString = (String)super.doInBackground();
        ArrayList<Group> results = null;
        // Both conditions are tested together; without a token or a body, the result is null.
        if(AppNetworkManager.sharedInstance.getAccessToken() != null && responseString != null) {
            Gson gson = new Gson();
            Object object = parseResponseObject(gson, responseString);
            results = GroupsURLRequest.setGroupsArrayList(object);
        }

        return results;
    }

    public static ArrayList<Group> setGroupsArrayList(Object object) {
        ArrayList<Group> results = null;
        if (object != null && object.getClass() == StringMap.class)
        {
            StringMap<?> objectInfo = (StringMap<?>)object;
            // The data value must be a non-empty StringMap; a missing key, JSON null or any other
            // type leads to a null result.
            if (objectInfo.size() > 0 && (objectInfo.get("data") != null) && objectInfo.get("data")
                    .getClass() == StringMap.class) {
                StringMap<?> objectDataInfo = (StringMap<?>)objectInfo.get("data");
                if (objectDataInfo.size() > 0 && objectDataInfo.get("jlist") != null &&
                        objectDataInfo.get("jlist").getClass() == ArrayList.class) {
                    ArrayList<?> arrayList = (ArrayList<?>)objectDataInfo.get("jlist");
                    if (arrayList.size() > 0)
                    {
                        // Null is returned for an empty jlist. A list exists once the array has an
                        // element, even if none of its entries is usable.
                        results = new ArrayList<Group>(arrayList.size());
                        for (Object obj : arrayList)
                        {
                            if (obj != null && obj.getClass() == StringMap.class)
                            {
                                StringMap<?> map = (StringMap<?>)obj;
                                if (map.size() > 0 && map.get("jumpsite") != null
                                        && map.get("jumpsite").getClass() == StringMap.class)
                                {
                                    StringMap<?> groupInfo = (StringMap<?>)map.get("jumpsite");
                                    if (groupInfo.size() > 0)
                                    {
                                        Group group = new Group();
                                        URLRequestParser.sharedInstance.parseGroupInfo(groupInfo, group);
                                        // The raw userType string is stored as the member type
                                        // before the role is resolved, so the group keeps that
                                        // text even when it names no role. A missing key stores
                                        // null.
                                        group.setMemberType((String)map.get("userType"));
                                        // The group is added before its role is set, so a user type
                                        // that is no JumperRole name leaves a group without a role in
                                        // the list.
                                        results.add(group);
                                        if (map.containsKey("userType")) {
                                            Object objectUserType = map.get("userType");
                                            if (objectUserType != null && objectUserType.getClass() == String.class) {
                                                String userType = (String)objectUserType;
                                                // fromName gives null for any user type that is not a
                                                // JumperRole constant name; the role then stays unset.
                                                Jumper.JumperRole jumperRole = Jumper.JumperRole.fromName(userType);
                                                // No null check guards this call, unlike in
                                                // GroupMembersURLRequest, so fromName's result is
                                                // passed on as it is.
                                                group.setRole(jumperRole);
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
