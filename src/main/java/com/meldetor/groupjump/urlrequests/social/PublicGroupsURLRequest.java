package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * Fetches the public groups listed under "data" -> "jumpsite" and returns them as a list of Group
 * objects, or null.
 */
public class PublicGroupsURLRequest extends URLRequest {

    public PublicGroupsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallbackObject, String urlPath) {
        super(callback, networkManagerCallbackObject, urlPath);
    }

    @Override
    protected Object doInBackground(Void... params) {
        // Perform the request in the background.
        String response = (String)super.doInBackground();
        // The access token is checked only after the request has been made.
        if (AppNetworkManager.sharedInstance.getAccessToken() == null) {
            return null;
        }

        // groups is assigned on both branches below, so it is never read uninitialised.
        ArrayList<Group> groups;
        if (response != null) {
            // Initializing Gson object.
            Gson gson = new Gson();
            // Getting the returning object from the response.
            Object responseObject = parseResponseObject(gson, response);
            // A malformed JSON response reaches this call as null and gives no groups.
            groups = setGroupsArrayList(responseObject);
        } else {
            groups = null;
        }
        // Returning the result.
        return groups;
    }


  /**
   * Any mismatch in the structure returns null, and this method never throws for a missing key.
   */
  private ArrayList<Group> setGroupsArrayList (Object responseObject) {
      ArrayList<Group> groupsArrayList = null;
      // Checking if the object is a stringMap.
      if (responseObject != null && responseObject.getClass() == StringMap.class) {
          StringMap<?> returnStringMap = (StringMap<?>) responseObject;
          // Checking if the 'returnStringMap' is not empty.
          if (returnStringMap.size() > 0) {
              // Getting the 'jumpsite' object from the 'data' map.
              Object jumpsiteObject = null;
              // "data" is looked up twice. This is harmless for a map, but the result must be a
              // StringMap for the list to be read.
              if (returnStringMap.get("data") != null && returnStringMap.get("data").getClass() == StringMap.class) {
                  StringMap<?> dataStringMap = (StringMap<?>)returnStringMap.get("data");
                  if ( dataStringMap.size() > 0 && dataStringMap.containsKey("jumpsite") ) {
                      jumpsiteObject = dataStringMap.get("jumpsite");
                  }
              }
              // Checking if the object is a ArrayList<?>.
              if (jumpsiteObject != null && jumpsiteObject.getClass() == ArrayList.class) {
                  // Entries that fail the checks are skipped, so the result can be an empty list
                  // rather than null.
                  ArrayList<?> jumpsiteList = (ArrayList<?>) jumpsiteObject;
                  // Checking if the 'jumpsiteList' is not empty.
                  if (jumpsiteList.size() > 0) {
                      // Initializing a new arrayList object.
                      groupsArrayList = new ArrayList<Group>(jumpsiteList.size());
                      // Going through all the objects in the 'jumpsiteList'.
                      for (Object jumpsiteDictionary : jumpsiteList) {
                          // Checking if the object is a stringMap.
                          if (jumpsiteDictionary != null && jumpsiteDictionary.getClass() == StringMap.class) {
                              StringMap<?> jumpsiteInfo = (StringMap<?>) jumpsiteDictionary;
                              // Checking if the 'jumpsiteInfo' is not empty.
                              if (jumpsiteInfo.size() > 0) {
                                  // Initializing Group object.
                                  Group groupObject = new Group();
                                  // Parsing the group.
                                  URLRequestParser.sharedInstance.parseGroupInfo(jumpsiteInfo, groupObject);
                                  // Adding the 'group' object into the 'groupsArrayList'.
                                  groupsArrayList.add(groupObject);
                              }
                          }
                      }
                  }
              }
          }
      }
      // The result is null when "jumpsite" is missing, is not a list, or is empty.
      return groupsArrayList;
  }
}
