package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * Fetches the pending invites for the user. The returned list mixes ContactCard objects (from
 * "contacts") and Group objects (from "jumpsites"), so callers must check each element's type.
 * Contacts always come before groups.
 */
public class RequestsForUserURLRequest extends URLRequest {

    public RequestsForUserURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallbackObject, String urlPath) {
        super(callback, networkManagerCallbackObject, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params) {
        // Perform the request in the background.
        String response = (String)super.doInBackground();
        // The token check runs after the request, so an unauthenticated call still performs
        // network I/O and then returns null.
        if (AppNetworkManager.sharedInstance.getAccessToken() == null) {
            return null;
        }
        // Initializing arrayList object.
        ArrayList<Object> responseArray = null;
        // Malformed JSON is caught here and reported as a network error.
        if (response != null) {
            // Initializing Gson object.
            Gson gson = new Gson();
            // Getting the returning object from the response.
            Object responseObject = parseResponseObject(gson, response);
            // Checking if the object is a stringMap.
            if (responseObject != null && responseObject.getClass() == StringMap.class) {
                // Every level of the structure is checked for type and emptiness. Any failure
                // leaves responseArray null, or holding only the contacts gathered so far.
                StringMap<?> returnStringMap = (StringMap<?>)responseObject;
                // Checking if the 'returnStringMap' is not empty.
                if (returnStringMap.size() > 0) {
                    // Getting the 'data' object from the 'returnStringMap'.
                    Object dataObject = returnStringMap.get("data");
                    // Checking if the object is a stringMap.
                    if (dataObject != null && dataObject.getClass() == StringMap.class) {
                        StringMap<?> dataStringMap = (StringMap<?>)dataObject;
                        // Getting the 'invites' object from the 'dataStringMap'.
                        Object invitesObject = dataStringMap.get("invites");
                        // Checking if the 'dataStringMap' is not empty and if the 'invitesObject' is a stringMap.
                        if (dataStringMap.size() > 0 && invitesObject != null && invitesObject.getClass() == StringMap.class) {
                            // The "contacts" and "jumpsites" sections are independent. A missing
                            // section is skipped without affecting the other one.
                            StringMap<?> invitesStringMap = (StringMap<?>)invitesObject;
                            // Checking if the 'invitesStringMap' is not empty.
                            if (invitesStringMap.size() > 0) {
                                // Checking if the key 'contacts' exist in the 'invitesStringMap'.
                                if (invitesStringMap.containsKey("contacts")) {
                                    // Getting the 'contacts' object from the 'invitesStringMap'.
                                    Object contactsObject = invitesStringMap.get("contacts");
                                    // Checking if the object is a stringMap.
                                    if (contactsObject != null && contactsObject.getClass() == StringMap.class) {
                                        // A section must hold its items under "info" as a list.
                                        // Any other shape for that section is ignored.
                                        StringMap<?> contactsStringMap = (StringMap<?>)contactsObject;
                                        // Checking if the 'contactsStringMap' is not empty and if the 'contactsStringMap' contains the key 'info'.
                                        if (contactsStringMap.size() > 0 && contactsStringMap.containsKey("info")) {
                                            // Getting the 'info' object from the 'contactsStringMap'.
                                            Object infoObject = contactsStringMap.get("info");
                                            // Checking if the object is a ArrayList<?>.
                                            if (infoObject != null && infoObject.getClass() == ArrayList.class) {
                                                // The list is created once there is at least one
                                                // contact entry, even if none of those entries
                                                // proves valid. So an empty list is possible.
                                                ArrayList<?> infoArray = (ArrayList<?>)infoObject;
                                                // Checking if the 'infoArray' is not empty.
                                                if (infoArray.size() > 0) {
                                                    // Initializing arrayList object.
                                                    responseArray = new ArrayList<Object>(0);
                                                    // Going through all the objects in the list.
                                                    for (Object contactDictionaryObject : infoArray) {
                                                        // Checking if the object is a stringMap.
                                                        if (contactDictionaryObject != null && contactDictionaryObject.getClass() == StringMap.class) {
                                                            // Each contact entry is itself the contact map, with
                                                            // no nested key. The extra check below re-tests the
                                                            // same map and is always true once it is reached.
                                                            StringMap<?> contactDictionary = (StringMap<?>)contactDictionaryObject;
                                                            // Checking if the 'contactDictionary' is not empty.
                                                            if (contactDictionary.size() > 0) {
                                                                // Getting the 'contact' object from the 'contactDictionary'.
                                                                Object contactObject = contactDictionary;
                                                                // Checking if the object is a stringMap.
                                                                if (contactObject != null && contactObject.getClass() == StringMap.class) {
                                                                    // A card is kept only if the parser set a jumper
                                                                    // with an id. Other cards are dropped without
                                                                    // notice.
                                                                    StringMap<?> contactStringMap = (StringMap<?>)contactObject;
                                                                    // Checking if the 'contactStringMap' is not empty.
                                                                    if (contactStringMap.size() > 0) {
                                                                        // Initializing the ContactCard object.
                                                                        ContactCard contactCard = new ContactCard();
                                                                        // Parsing the contact card.
                                                                        URLRequestParser.sharedInstance.parseContactCardInfo(contactStringMap, contactCard);
                                                                        // Checking if the object is valid.
                                                                        if (contactCard.getJumper() != null && contactCard.getJumper().getId() != null) {
                                                                            // Increasing the capacity of the array, if needed.
                                                                            responseArray.ensureCapacity(responseArray.size() + 1);
                                                                            // Adding the 'contactCard' into the array.
                                                                            responseArray.add(contactCard);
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
                                // Checking if the key 'jumpsites' exist in the 'invitesStringMap'.
                                if (invitesStringMap.containsKey("jumpsites")) {
                                    // Getting the 'jumpsites' object from the 'invitesStringMap'.
                                    Object jumpsitesObject = invitesStringMap.get("jumpsites");
                                    // Checking if the object is a stringMap.
                                    if (jumpsitesObject != null && jumpsitesObject.getClass() == StringMap.class) {
                                        // Jumpsite entries are nested one level deeper, under a
                                        // "jumpsite" key inside each entry.
                                        StringMap<?> jumpSitesStringMap = (StringMap<?>)jumpsitesObject;
                                        // Checking if the 'jumpSitesStringMap' is not empty and if the 'jumpSitesStringMap' contains the key 'info'.
                                        if (jumpSitesStringMap.size() > 0 && jumpSitesStringMap.containsKey("info")) {
                                            // Getting the 'info' object from the 'jumpSitesStringMap'.
                                            Object infoObject = jumpSitesStringMap.get("info");
                                            // Checking if the object is a ArrayList<?>.
                                            if (infoObject != null && infoObject.getClass() == ArrayList.class) {
                                                // Groups are appended after any contacts, into the
                                                // same list.
                                                ArrayList<?> infoArray = (ArrayList<?>)infoObject;
                                                // Checking if the 'infoArray' is not empty.
                                                if (infoArray.size() > 0) {
                                                  // The list is created here only if the contacts
                                                  // section did not already create it. Without this
                                                  // check, any contacts gathered earlier would be
                                                  // lost.
                                                  if (responseArray == null) {
                                                    responseArray = new ArrayList<Object>(0);
                                                  }
                                                    // Going through all the objects in the list.
                                                    for (Object jumpsiteDictionaryObject : infoArray) {
                                                        // Checking if the object is a stringMap.
                                                        if (jumpsiteDictionaryObject != null && jumpsiteDictionaryObject.getClass() == StringMap.class) {
                                                            // Entries without a "jumpsite" key are skipped.
                                                            StringMap<?> jumpsiteDictionary = (StringMap<?>)jumpsiteDictionaryObject;
                                                            // Checking if the 'jumpsiteDictionary' is not empty and if the 'jumpsiteDictionary' contains the key 'jumpsite'.
                                                            if (jumpsiteDictionary.size() > 0 && jumpsiteDictionary.containsKey("jumpsite")) {
                                                                // Getting the 'jumpsite' object from the 'jumpsiteDictionary'.
                                                                Object jumpsiteObj = jumpsiteDictionary.get("jumpsite");
                                                                // Checking if the 'jumpsiteObj' is a stringMap.
                                                                if (jumpsiteObj != null && jumpsiteObj.getClass() == StringMap.class) {
                                                                    // A Group is kept only if parsing gave it an id.
                                                                    StringMap<?> jumpsiteStringMap = (StringMap<?>)jumpsiteObj;
                                                                    // Checking if the 'jumpsiteStringMap' is not empty.
                                                                    if (jumpsiteStringMap.size() > 0) {
                                                                        // Initializing the Group object.
                                                                        Group jumpsiteObject = new Group();
                                                                        // Parsing the group.
                                                                        URLRequestParser.sharedInstance.parseGroupInfo(jumpsiteStringMap, jumpsiteObject);
                                                                        // Checking if the object is valid.
                                                                        if (jumpsiteObject.getId() != null) {
                                                                            // Increasing the capacity of the array, if needed.
                                                                            responseArray.ensureCapacity(responseArray.size() + 1);
                                                                            // Adding the 'jumpsiteObject' into the array.
                                                                            responseArray.add(jumpsiteObject);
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
                        }
                    }
                }
            }
        }
        // Returning the result.
        return responseArray;
    }
}
