/*
 * Finds the company's default jumpsite group among the premium groups. It runs the parent request,
 * which fetches and parses the group list, then returns a fresh copy of the first group whose id
 * equals the company's default jumpsite id. The result is null when the company is null, the list
 * is null or empty, the default id is empty, or no id matches.
 */
package com.meldetor.jumpsite.urlrequests;

import android.text.TextUtils;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class DefaultGroupURLRequest extends PremiumGroupsURLRequest
{
    /**
     * Set once in the constructor; when null the parent request is never run and the result is
     * null.
     */
    MembershipCard.Company company;

    public DefaultGroupURLRequest(URLRequestCallback requestCallback,
                                  NetworkManagerCallback networkCallback,
                                  String urlPath,
                                  MembershipCard.Company company)
    {
        super(requestCallback, networkCallback, urlPath);
        this.company = company;
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        ArrayList<Group> groups;
        Group resultGroup = null;
        if (company != null)
        {
            // Runs PremiumGroupsURLRequest's fetch and its jlist parsing with no arguments; the
            // cast matches the list that method returns.
            groups = (ArrayList<Group>) super.doInBackground();
            if (groups != null && groups.size() > 0)
                for (Group aGroup : groups)
                {
                    if (aGroup != null &&
                            !TextUtils.isEmpty(aGroup.getId()) &&
                            !TextUtils.isEmpty(company.getDefaultJumpsiteId()) &&
                            aGroup.getId().equals(company.getDefaultJumpsiteId()))
                    {
                        // The copy is a new Group, so changes to the result leave the list entry
                        // untouched; the break keeps the first match when ids repeat.
                        resultGroup = new Group();

                        resultGroup.setId(aGroup.getId());
                        resultGroup.setName(aGroup.getName());
                        resultGroup.setDescription(aGroup.getDescription());
                        resultGroup.setUrl(aGroup.getUrl());
                        resultGroup.setAccessType(aGroup.getAccessType());
                        resultGroup.setAvatar(aGroup.getAvatar());
                        resultGroup.setCover(aGroup.getCover());
                        resultGroup.setMemberType(aGroup.getMemberType());
                        resultGroup.setRole(aGroup.getRole());
                        resultGroup.setRestriction(aGroup.getRestriction());

                        break;
                    }
                }
        }

        return resultGroup;
    }
}
