/*
 * Fetches a group's member list and returns it as Jumper models carrying each member's role. The
 * body goes through parseResponseObject and must hold data.member, an array of member objects.
 * Each member wraps the person's details under "jumper", which URLRequestParser.parseJumperInfo
 * copies into a new Jumper. A sibling "userType" string sets that jumper's role when it names a
 * JumperRole. Members without a non-empty jumper object are skipped, and the list is null unless
 * the member array is non-empty.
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

public class GroupMembersURLRequest extends URLRequest
{

    public GroupMembersURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallback,
                                  String serviceURL)
    {
        super(callback, networkManagerCallback, serviceURL);
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        String data = (String)super.doInBackground();
        ArrayList<Jumper> groupMembers = null;
        if(data != null) {
            Gson gson = new Gson();
            Object object = parseResponseObject(gson, data);
            if (object != null && object.getClass() == StringMap.class) {
                StringMap<?> results = (StringMap<?>) object;
                // The top-level map must be non-empty and contain data. A data key whose value is
                // null or not a map is rejected by the next check.
                if (results.size() > 0 && results.containsKey("data")) {
                    Object objectData = results.get("data");
                    if (objectData != null && objectData.getClass() == StringMap.class) {
                        StringMap<?> dataMap = (StringMap<?>) objectData;
                        // The member array sits one level down, under data.member, and must be
                        // present in a non-empty data map.
                        if (dataMap.size() > 0 && dataMap.containsKey("member")) {
                            Object objectMember = dataMap.get("member");
                            if (objectMember != null &&
                                    objectMember.getClass() == ArrayList.class) {
                                ArrayList<?> arrayList = (ArrayList<?>) objectMember;
                                if (arrayList.size() > 0) {
                                    // The list begins empty and grows by one slot per accepted
                                    // member, so its size equals the number of members that passed
                                    // every check.
                                    groupMembers = new ArrayList<>(0);
                                    for (Object obj : arrayList) {
                                        if (obj != null && obj.getClass() == StringMap.class) {
                                            StringMap<?> memberInfo = (StringMap<?>) obj;
                                            // Each member entry needs its own jumper key; the
                                            // userType on the same entry is optional.
                                            if (memberInfo.size() > 0 && memberInfo.containsKey("jumper")) {
                                                Object objMemberUserInfo = memberInfo.get("jumper");
                                                if (objMemberUserInfo != null &&
                                                        objMemberUserInfo.getClass() == StringMap.class) {
                                                    StringMap<?> jumperInfo = (StringMap<?>) objMemberUserInfo;
                                                    if (jumperInfo.size() > 0) {
                                                        // The role is applied after parseJumperInfo, so a
                                                        // userType that names a valid role takes precedence
                                                        // over whatever role the parser left on the jumper.
                                                        Jumper jumper = new Jumper();
                                                        URLRequestParser.sharedInstance.parseJumperInfo(jumperInfo, jumper);
                                                        // A missing userType, or one that is not a string,
                                                        // leaves the jumper with the role parsing gave it.
                                                        if(memberInfo.containsKey("userType")) {
                                                            Object objectUserType = memberInfo.get("userType");
                                                            if (objectUserType != null && objectUserType.getClass() == String.class) {
                                                                String userType = (String) objectUserType;
                                                                // fromName gives null for a name that is not a
                                                                // JumperRole constant; such a user type leaves the
                                                                // role unset.
                                                                Jumper.JumperRole jumperRole = Jumper.JumperRole.fromName(userType);
                                                                if (jumperRole != null) {
                                                                    jumper.setRole(jumperRole);
                                                                }
                                                            }
                                                        }
                                                        // The jumper is added whether or not a role was set
                                                        // from userType.
                                                        groupMembers.ensureCapacity(groupMembers.size() + 1);
                                                        groupMembers.add(jumper);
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
        }

        return groupMembers;
    }
}
