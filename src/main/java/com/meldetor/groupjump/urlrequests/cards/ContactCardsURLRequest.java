/*
 * Fetches a list of contact cards and turns each entry into a new ContactCard. The base
 * doInBackground supplies the response string, which parseResponseObject parses; the result is
 * checked for Gson maps and lists. The code walks data.contact, fills each non-empty map through
 * the shared URLRequestParser, then sets the jumper's full name. The contactStatus passed in is
 * only checked for null here.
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

public class ContactCardsURLRequest extends URLRequest {
    /**
     * Must be non-null for any parsing to happen; otherwise doInBackground returns null.
     */
    private final ContactCard.ContactStatus contactStatus;

    public ContactCardsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallback, String urlPath, ContactCard.ContactStatus contactStatus) {
        super(callback, networkManagerCallback, urlPath);
        this.contactStatus = contactStatus;
    }

    public ContactCard.ContactStatus getContactStatus() {
        return contactStatus;
    }

    @Override
    protected Object doInBackground(Void... params) {
        String receivedString = (String) super.doInBackground();
        Object result = null;
        // The result stays null when the token, status or response is missing. It also stays null
        // when data.contact is absent, not a list, or empty.
        if(AppNetworkManager.sharedInstance.getAccessToken() != null && getContactStatus() != null && receivedString != null) {
            Gson gson = new Gson();
            Object obj = parseResponseObject(gson, receivedString);
            if(obj != null && obj.getClass() == StringMap.class) {
                StringMap<?> map = (StringMap<?>) obj;
                if (map.size() > 0) {
                    obj = map.get("data");
                    if (obj != null && obj.getClass() == StringMap.class) {
                        map = (StringMap<?>) obj;
                        obj = map.get("contact");
                        if (map.size() > 0 && obj != null && obj.getClass() == ArrayList.class) {
                            ArrayList<?> myContactsArray = (ArrayList<?>) obj;
                            if (myContactsArray.size() > 0) {
                                // Created only when the list has entries, so an empty contact
                                // array gives null rather than an empty list. Null or empty
                                // entries are skipped, so the returned list can be shorter than
                                // the array.
                                result = new ArrayList<>(myContactsArray.size());
                                for (Object contactObj : myContactsArray) {
                                    if (contactObj != null && contactObj.getClass() == StringMap.class) {
                                        StringMap<?> contactCardMap = (StringMap<?>) contactObj;
                                        if (contactCardMap.size() > 0) {
                                            ContactCard contactCard = new ContactCard();
                                            URLRequestParser.sharedInstance.parseContactCardInfo(contactCardMap, contactCard);
                                            // The full name is the first and last name joined by
                                            // one space; for example, Ann and Lee give "Ann Lee".
                                            // It is set after parsing, so it uses the parsed
                                            // names.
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
