/*
 * Fetches one membership card's details and writes them into the MembershipCard passed to the
 * constructor. The response string from the base doInBackground is parsed with Gson through
 * parseResponseObject. The map found at data.premium goes to the shared parser's
 * membership-details method, and the same card object is returned.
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

public class MyMembershipCardDetailsURLRequest extends URLRequest {

    /**
     * Filled in place and returned as the result, so the caller's own object carries the new
     * details.
     */
    private final MembershipCard membershipCard;

    public MyMembershipCardDetailsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallback, String urlPath, MembershipCard membershipCard) {
        super(callback, networkManagerCallback, urlPath);
        this.membershipCard = membershipCard;
    }

    public MembershipCard getMembershipCard() {
        return membershipCard;
    }

    @Override
    protected Object doInBackground(Void... params) {
        String receivedString = (String) super.doInBackground();
        Object result = null;
        // With a token, card and response present, the card is the result even if data.premium is
        // missing or not an object. In that case it is returned as it was.
        if(AppNetworkManager.sharedInstance.getAccessToken() != null && getMembershipCard() != null && receivedString != null) {
            Gson gson = new Gson();
            Object obj = parseResponseObject(gson, receivedString);
            if (obj != null && obj.getClass() == StringMap.class) {
                StringMap<?> map = (StringMap<?>) obj;
                if (map.size() > 0) {
                    obj = map.get("data");
                    if (obj != null && obj.getClass() == StringMap.class) {
                        map = (StringMap<?>) obj;
                        obj = map.get("premium");
                        // Here map.size() is the size of the data map. premium must be an object,
                        // whereas the membership list request expects an array under the same key.
                        if (map.size() > 0 && obj != null && obj.getClass() == StringMap.class) {
                            StringMap<?> membershipCardMap = (StringMap<?>) obj;
                            if(membershipCardMap.size()>0) {
                                URLRequestParser.sharedInstance.parseMembershipCardDetailsInfo(membershipCardMap, getMembershipCard());
                            }
                        }
                    }
                }
            }
            result = getMembershipCard();
        }
        return result;
    }
}
