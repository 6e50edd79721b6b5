/*
 * Fetches suggested contacts and returns them as new ContactCard objects. It walks the response
 * like the contact list request, but under data.suggested. The base doInBackground's response
 * string is parsed with Gson, and the result is checked for maps and lists. Each non-empty map is
 * filled by the shared parser's contact-card method, then the jumper's full name is built from the
 * first and last names.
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

import java.util.ArrayList;

public class SuggestedContactCardsURLRequest extends URLRequest {

    public SuggestedContactCardsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallback, String urlPath) {
        super(callback, networkManagerCallback, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params) {
        String receivedString = (String) super.doInBackground();
        Object result = null;
        // Unlike the contact list request, no status is needed; only the access token and a
        // response are checked.
        if(AppNetworkManager.sharedInstance.getAccessToken() != null && receivedString != null) {
            Gson gson = new Gson();
            Object obj = parseResponseObject(gson, receivedString);
            if(obj != null && obj.getClass() == StringMap.class) {
                StringMap<?> map = (StringMap<?>) obj;
                if (map.size() > 0) {
                    obj = map.get("data");
                    if (obj != null && obj.getClass() == StringMap.class) {
                        map = (StringMap<?>) obj;
                        obj = map.get("suggested");
                        // suggested must be an array; a missing key, another type or an empty data
                        // map leaves the result null.
                        if (map.size() > 0 && obj != null && obj.getClass() == ArrayList.class) {
                            ArrayList<?> mySuggestedContactsArray = (ArrayList<?>) obj;
                            if (mySuggestedContactsArray.size() > 0) {
                                // Null rather than an empty list when there are no suggestions.
                                // Entries that are null, not maps or empty are skipped.
                                result = new ArrayList<>(mySuggestedContactsArray.size());
                                for (Object contactObj : mySuggestedContactsArray) {
                                    if (contactObj != null && contactObj.getClass() == StringMap.class) {
                                        StringMap<?> contactCardMap = (StringMap<?>) contactObj;
                                        if (contactCardMap.size() > 0) {
                                            ContactCard contactCard = new ContactCard();
                                            URLRequestParser.sharedInstance.parseContactCardInfo(contactCardMap, contactCard);
                                            // Set after parsing by joining the two parsed names
                                            // with one space; for example, Ann and Lee become "Ann
                                            // Lee".
                                            contactCard.getJumper().setFullName(String.format("%s %s", contactCard.getJumper().getFirstName(), contactCard.getJumper().getLastName()));
                                            ((ArrayList<ContactCard>)result).add(contactCard);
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
