/*
 * Fetches the user's membership cards and creates one MembershipCard for each map in the
 * data.premium array. The base doInBackground supplies the response string, which
 * parseResponseObject parses; the result is checked for Gson maps and lists. Each non-empty entry
 * is filled by the shared parser's membership-card method, not the details method used for a
 * single card.
 */
package com.meldetor.groupjump.urlrequests.cards;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class MyMembershipCardsURLRequest extends URLRequest {
    public MyMembershipCardsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallback, String urlPath) {
        super(callback, networkManagerCallback, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params) {
        String receivedString = (String) super.doInBackground();
        Object result = null;
        // If the access token or the response is missing, the result is null.
        if(AppNetworkManager.sharedInstance.getAccessToken() != null && receivedString != null) {
            Gson gson = new Gson();
            Object obj = parseResponseObject(gson, receivedString);
            if(obj != null && obj.getClass() == StringMap.class) {
                StringMap<?> map = (StringMap<?>) obj;
                if (map.size() > 0) {
                    obj = map.get("data");
                    if (obj != null && obj.getClass() == StringMap.class) {
                        map = (StringMap<?>) obj;
                        obj = map.get("premium");
                        // The class checks are exact: premium must decode as an ArrayList and each
                        // entry as a StringMap; anything else is ignored.
                        if (map.size() > 0 && obj != null && obj.getClass() == ArrayList.class) {
                            ArrayList<?> myMembershipCardsArray = (ArrayList<?>) obj;
                            if (myMembershipCardsArray.size() > 0) {
                                // Allocated only for a non-empty array, so an empty premium array
                                // returns null. Skipped entries make the list shorter than the
                                // array; for example, three entries with one null give two cards.
                                result = new ArrayList<>(myMembershipCardsArray.size());
                                for (Object cardObj : myMembershipCardsArray) {
                                    if (cardObj != null && cardObj.getClass() == StringMap.class) {
                                        StringMap<?> myMembershipCardMap = (StringMap<?>) cardObj;
                                        if (myMembershipCardMap.size() > 0) {
                                            MembershipCard membershipCard = new MembershipCard();
                                            URLRequestParser.sharedInstance.parseMembershipCardInfo(myMembershipCardMap, membershipCard);
                                            ((ArrayList<MembershipCard>)result).add(membershipCard);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
