/*
 * Fetches comments and turns the JSON body into a list of Comment models. doInBackground takes the
 * body string from the base request and parses it through the inherited parseResponseObject. It
 * then walks data.comment and builds one Comment per non-empty object with the shared
 * URLRequestParser. The result is null unless the response, the data map and the comment array are
 * all present and non-empty; otherwise it is a list, which is empty if every entry was skipped.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class CommentsURLRequest extends URLRequest
{
    public CommentsURLRequest(URLRequestCallback callback, NetworkManagerCallback managerCallback,
                              String serviceURL)
    {
        super(callback, managerCallback, serviceURL);
    }

    // instance methods

    @Override
    protected Object doInBackground(Void... params)
    {
        // The base class performs the network call. A null body means nothing usable was received,
        // and the method returns null.
        String responseString = (String)super.doInBackground();
        ArrayList<Comment> results = null;
        if(responseString != null) {
            Gson gson = new Gson();
            Object object = parseResponseObject(gson, responseString);
            // These are exact class checks, not instanceof: a JSON object read as Object comes
            // back as a StringMap and a JSON array as an ArrayList. A string, number or JSON null
            // falls through to a null result.
            if (object != null && object.getClass() == StringMap.class) {
                StringMap<?> objectInfo = (StringMap<?>)object;
                if (objectInfo.size() > 0) {
                    Object objectData = objectInfo.get("data");
                    if(objectData != null && objectData.getClass() == StringMap.class) {
                        StringMap<?> objectDataInfo = (StringMap<?>)objectData;
                        Object objectComment = objectDataInfo.get("comment");
                        if(objectDataInfo.size() > 0 && objectComment != null && objectComment.getClass()
                                == ArrayList.class) {
                            ArrayList<?> arrayList = (ArrayList<?>) objectComment;
                            if (arrayList.size() > 0) {
                                // The capacity is sized to the raw array, but non-object or empty
                                // entries are skipped, so the list can end up shorter.
                                results = new ArrayList<Comment>(arrayList.size());
                                for (Object obj : arrayList)
                                {
                                    if (obj != null && obj.getClass() == StringMap.class)
                                    {
                                        StringMap<?> map = (StringMap<?>) obj;
                                        if (map.size() > 0)
                                        {
                                            Comment comment = new Comment();
                                            URLRequestParser.sharedInstance.parseCommentInfo(map, comment);
                                            // The full name is built after parsing, as first and
                                            // last name joined by one space: "A" and "B" give "A
                                            // B". String.format prints a null part as the text
                                            // "null".
                                            comment.getJumper().setFullName(String.format("%s %s", comment.getJumper()
                                                    .getFirstName(), comment.getJumper().getLastName()));
                                            results.add(comment);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return results;
    }

}
