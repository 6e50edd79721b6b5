/*
 * Fetches the user's own cards and builds one Card for each entry of the data.card array in the
 * response. The base doInBackground provides the response string, which parseResponseObject
 * parses; the result is checked for Gson maps and lists. The shared URLRequestParser's
 * card-details method fills each non-empty map entry into a new Card.
 */
package com.meldetor.groupjump.urlrequests.cards;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class MyCardsURLRequest extends URLRequest {

    public MyCardsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallback, String urlPath) {
        super(callback, networkManagerCallback, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params) {
        String receivedString = (String) super.doInBackground();
        Object result = null;
        // Only the access token and the response are required; if either is missing, the result is
        // null.
        if(AppNetworkManager.sharedInstance.getAccessToken() != null && receivedString != null) {
            Gson gson = new Gson();
            Object obj = parseResponseObject(gson, receivedString);
            if(obj != null && obj.getClass() == StringMap.class) {
                StringMap<?> map = (StringMap<?>) obj;
                if (map.size() > 0) {
                    obj = map.get("data");
                    if (obj != null && obj.getClass() == StringMap.class) {
                        map = (StringMap<?>) obj;
                        obj = map.get("card");
                        // data.card must be a JSON array here. A single object under card, which
                        // the contact card details request expects, is not accepted and gives
                        // null.
                        if (map.size() > 0 && obj != null && obj.getClass() == ArrayList.class) {
                            ArrayList<?> myCardsArray = (ArrayList<?>) obj;
                            if (myCardsArray.size() > 0) {
                                // Null when the array is empty. Entries that are not maps, or are
                                // empty maps, are dropped, so the list can hold fewer cards than
                                // the array.
                                result = new ArrayList<>(myCardsArray.size());
                                for (Object cardObj : myCardsArray) {
                                    if (cardObj != null && cardObj.getClass() == StringMap.class) {
                                        StringMap<?> myCardMap = (StringMap<?>) cardObj;
                                        if (myCardMap.size() > 0) {
                                            Card card = new Card();
                                            URLRequestParser.sharedInstance.parseCardDetailsInfo(myCardMap, card);
                                            ((ArrayList<Card>)result).add(card);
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
