/*
 * Fetches one contact card's details and fills in the ContactCard given to the constructor.
 * doInBackground takes the response string from the base class's doInBackground and parses it with
 * Gson through parseResponseObject. It checks the result for Gson maps, walks down to data.card,
 * and passes that map to the shared URLRequestParser's card-details method.
 */
package com.meldetor.groupjump.urlrequests.cards;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

public class ContactCardDetailsURLRequest extends URLRequest{

    /**
     * The caller's own card object: the parser changes it and it is returned as the result, so the
     * caller sees the new details through its own reference.
     */
    private final ContactCard contactCard;


    public ContactCardDetailsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallback, String urlPath, ContactCard contactCard) {
        super(callback, networkManagerCallback, urlPath);
        this.contactCard = contactCard;
    }

    public ContactCard getContactCard() {
        return contactCard;
    }

    @Override
    protected Object doInBackground(Void... params) {
        String receivedString = (String) super.doInBackground();
        Object result = null;
        // Without an access token, a card or a response, the result is null. Otherwise the card is
        // returned even when data or card is missing from the JSON, in which case it comes back
        // unchanged.
        if(AppNetworkManager.sharedInstance.getAccessToken() != null && getContactCard() != null && receivedString != null) {
            Gson gson = new Gson();
            Object obj = parseResponseObject(gson, receivedString);
            if (obj != null && obj.getClass() == StringMap.class) {
                StringMap<?> map = (StringMap<?>) obj;
                if(map.size() > 0) {
                    obj = map.get("data");
                    if(obj != null && obj.getClass() == StringMap.class) {
                        map = (StringMap<?>) obj;
                        obj = map.get("card");
                        // Here map.size() is still the size of the data map, because map is
                        // switched to the card object only on the next line.
                        if(map.size() > 0 && obj != null && obj.getClass() == StringMap.class) {
                            map = (StringMap<?>) obj;
                            if(map != null && map.getClass() == StringMap.class) {
                                StringMap<?> contactCardMap = map;
                                if (contactCardMap.size() > 0) {
                                    URLRequestParser.sharedInstance.parseCardDetailsInfo(contactCardMap, getContactCard());
                                }
                            }
                        }
                    }
                }
            }
            result = getContactCard();
        }
        return result;
    }
}
