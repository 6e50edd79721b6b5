/*
 * Uploads a file and reads the server's description of the stored file back as a GJFile. Two
 * overridden hooks judge a file valid only when AppFileManager rates its size OK, and convert it
 * to bytes through the same manager. doInBackground parses the response and fills a GJFile from
 * the non-empty data map. If any step fails, it marks the request with UPLOAD_ERROR and returns
 * null.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.filemanager.AppFileManager;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.groupjump.urlrequests.UploadURLRequest;

import java.io.File;
import java.io.IOException;

public class FileUploadURLRequest extends UploadURLRequest
{
    public FileUploadURLRequest(URLRequestCallback callback, NetworkManagerCallback managerCallback,
                                String serviceURL)
    {
        super(callback, managerCallback, serviceURL);
    }

    // instance methods

    @Override
    protected boolean isValidFile(File file)
    {
        // Any validity other than OK rejects the file, whatever reason the manager gives.
        AppFileManager.FileSizeValidity validity = AppFileManager.sharedInstance.isFileSizeOk(file);
        return validity == AppFileManager.FileSizeValidity.OK;
    }

    @Override
    protected byte[] convertFileToByteArray(File file) throws IOException
    {
        // Reading is left entirely to AppFileManager, and its IOException propagates out of this
        // method.
        return AppFileManager.sharedInstance.getBytesFromFile(file);
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        String responseString = (String)super.doInBackground();
        GJFile result = null;
        if(responseString != null) {
            Gson gson = new Gson();
            Object object = parseResponseObject(gson, responseString);
            if (object != null && object.getClass() == StringMap.class)
            {
                StringMap<?> objectInfo = (StringMap<?>) object;
                // Both containsKey and the later null check apply, so a data key holding JSON null
                // still leaves the result null.
                if (objectInfo.size() > 0 && objectInfo.containsKey("data"))
                {
                    Object objectData = objectInfo.get("data");
                    if (objectData != null && objectData.getClass() == StringMap.class)
                    {
                        StringMap<?> objectDataInfo = (StringMap<?>) objectData;
                        if (objectDataInfo.size() > 0)
                        {
                            result = new GJFile();
                            URLRequestParser.sharedInstance.parseGJFileInfo(objectDataInfo, result);
                        }
                    }
                }
            }

        }

        // This single check covers every failure path: a missing body, unparsable JSON, or a
        // missing or empty data map.
        if(result == null) {
            this.status = URLRequest.URLRequestStatus.UPLOAD_ERROR;
        }

        return result;
    }

}
