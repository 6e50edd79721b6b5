/*
 * Fetches a response and turns its data.jlist array into Group objects. doInBackground only guards
 * against an empty response and hands the parsed Gson tree to setGroupsArrayList. That method is
 * static and public, so subclasses such as DefaultGroupURLRequest reuse the same list rules. Each
 * entry is filled by the shared group parser, which then sets role and member type from its
 * userType and status strings when they are present.
 */
package com.meldetor.jumpsite.urlrequests;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * This call loads the list of premium groups from the "jlist" entry of the response.
 */
public class PremiumGroupsURLRequest extends URLRequest
{
    public PremiumGroupsURLRequest(URLRequestCallback requestCallback,
                                   NetworkManagerCallback networkCallback,
                                   String urlPath)
    {
        super(requestCallback, networkCallback, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        String resultStr = (String) super.doInBackground();

        ArrayList<Group> premiumGroups = null;

        // TextUtils.isEmpty covers both null and "", so neither reaches Gson, and the result is
        // null.
        if (TextUtils.isEmpty(resultStr))
            return premiumGroups;

        Gson gson = new Gson();
        Object resultObject = parseResponseObject(gson, resultStr);

        premiumGroups = setGroupsArrayList(resultObject);

        return premiumGroups;
    }

    /**
     * Expected shape: {"data":{"jlist":[{...},...]}}. Returns null when any level is missing, has
     * another type or is empty. Otherwise it returns a list, which may be empty when every entry
     * was skipped.
     */
    public static ArrayList<Group> setGroupsArrayList(Object dataObject)
    {
        ArrayList<Group> premiumGroups = null;

        if (dataObject != null && dataObject.getClass() == StringMap.class)
        {
            StringMap results = (StringMap) dataObject;
            if (results.size() > 0 &&
                    results.get("data") != null &&
                    results.get("data").getClass() == StringMap.class)
            {
                StringMap dataResults = (StringMap) results.get("data");
                if (dataResults.size() > 0 &&
                        dataResults.get("jlist") != null &&
                        dataResults.get("jlist").getClass() == ArrayList.class)
                {
                    // Raw list from Gson; its elements are type-checked one by one below.
                    ArrayList premiumGroupObjects = (ArrayList) dataResults.get("jlist");
                    if (premiumGroupObjects.size() > 0)
                    {
                        // Capacity matches jlist. Example: jlist [{...}, null, "x", {}] yields one
                        // group, since null, non-map and empty-map entries are skipped.
                        premiumGroups = new ArrayList<>(premiumGroupObjects.size());
                        for (Object groupObject : premiumGroupObjects)
                        {
                            if (groupObject != null &&
                                    groupObject.getClass() == StringMap.class)
                            {
                                StringMap groupResults = (StringMap) groupObject;
                                if (groupResults == null || groupResults.size() == 0)
                                    continue;

                                Group group = new Group();
                                URLRequestParser.sharedInstance.parseGroupInfo(
                                        groupResults, group);

                                // The group is added before role and member type are set; later
                                // setters still show in the list, since the list holds the same
                                // object.
                                premiumGroups.add(group);

                                if (groupResults.containsKey("userType"))
                                {
                                    Object userTypeObject = groupResults.get("userType");
                                    if (userTypeObject != null &&
                                            userTypeObject.getClass() == String.class)
                                    {
                                        String userTypeString = (String) userTypeObject;
                                        // A text that is no JumperRole name leaves the role
                                        // unset, as a missing userType does.
                                        Jumper.JumperRole role =
                                                Jumper.JumperRole.fromName(userTypeString);
                                                group.setRole(role);
                                    }
                                }
                                // A status that is missing or not a string leaves the member type
                                // from parseGroupInfo unchanged.
                                if (groupResults.containsKey("status"))
                                {
                                    Object statusObject = groupResults.get("status");
                                    if (statusObject != null &&
                                            statusObject.getClass() == String.class)
                                    {
                                        String statusString = (String) statusObject;
                                        group.setMemberType(statusString);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return premiumGroups;
    }
}
