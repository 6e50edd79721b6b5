/*
 * Base request: an AsyncTask that runs an HTTP GET on urlPath in the background and reports to a
 * URLRequestCallback on the main thread. onPreExecute calls onRequestStart. doInBackground sets
 * status and, on some errors, errorMessage, and returns the body string. onPostExecute then calls
 * onRequestSuccess with that body when status is OK, and onRequestFailure with the status and
 * errorMessage otherwise. Subclasses replace doInBackground but share these fields, the callback
 * path and the static helpers. When enabled, a successful body is stored in the application's
 * results cache, keyed by URL.
 */
package com.meldetor.groupjump.urlrequests;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class URLRequest extends AsyncTask<Void, Integer, Object> {

    protected URLRequestCallback callback;
    protected NetworkManagerCallback networkCallback;

    protected String urlPath;
    /**
     * Null until doInBackground has run. Any value other than OK sends onPostExecute to
     * onRequestFailure.
     */
    protected URLRequestStatus status;
    /**
     * Set in this class only from a JSON error body, so it can still be null when a failure is
     * reported.
     */
    protected String errorMessage;

    /**
     * Cleared after one cache write, so each enable caches at most one response.
     */
    protected boolean enableResponseStringCaching;

    public boolean isEnabledResponeStringCaching() {
        return enableResponseStringCaching;
    }

    public void enableResponseStringCaching(boolean enable) {
        this.enableResponseStringCaching = enable;
    }

    /**
     * OK is the only value that onPostExecute treats as success.
     */
    public enum URLRequestStatus {
        UNKNOWN_HOST, MALFORMED_URL, NETWORK_ERROR, OK, UPLOAD_ERROR, INVALID_AUTHENTICATION
    }

    public String getURLPath() {
        return urlPath;
    }

    public URLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String urlPath) {
        this.callback = callback;
        this.networkCallback = networkCallback;
        this.urlPath = urlPath;
    }

    @Override
    protected Object doInBackground(Void... voids) {

        String responseString = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();

            // With no method set, HttpURLConnection sends a GET. getInputStream throws an
            // IOException for error response codes, which leads to the branch below.
            InputStream response = conn.getInputStream();

            responseString = getResponseString(response);

            if (response != null) {
                response.close();
            }

            status = URLRequestStatus.OK;

        } catch (UnknownHostException uhe) {

            uhe.printStackTrace();
            status = URLRequestStatus.UNKNOWN_HOST;

        } catch (MalformedURLException mue) {

            mue.printStackTrace();
            status = URLRequestStatus.MALFORMED_URL;

        } catch (IOException ioe) {

            ioe.printStackTrace();
            status = URLRequestStatus.NETWORK_ERROR;

            // A JSON "data" string becomes errorMessage. Otherwise a "message" string does, and
            // the exact text "Invalid application authentication" also sets
            // INVALID_AUTHENTICATION.
            InputStream errorStream = conn.getErrorStream();
            if (errorStream != null) {
                String errorString = "no error";
                try {
                    errorString = getResponseString(errorStream);

                    //{"status":"Error","data":"Invalid application authentication"}
                    Gson gson = new Gson();
                    Object obj = gson.fromJson(errorString, Object.class);
                    if (obj != null && obj.getClass() == StringMap.class) {
                        StringMap messageInfo = (StringMap) obj;

                        if (messageInfo.containsKey("data")) {
                            Object data = messageInfo.get("data");
                            if (data != null && data.getClass() == String.class) {
                                String message = (String) messageInfo.get("data");
                                if (!TextUtils.isEmpty(message)) {
                                    errorMessage = message;
                                }
                            }

                        } else if (messageInfo.containsKey("message")) {
                            String message = (String)messageInfo.get("message");
                            if(message != null && message.getClass() == String.class) {
                                if(message.equals("Invalid application authentication")) {
                                    status = URLRequestStatus.INVALID_AUTHENTICATION;
                                }

                                errorMessage = message;
                            }
                        }
                    }

                } catch (IOException | JsonSyntaxException e) {
                    e.printStackTrace();
                }

                Log.e("ERROR STREAM", errorString);
            } else {
                // With no error body, only a 401 response code marks the request as
                // unauthenticated.
                try {
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        status = URLRequestStatus.INVALID_AUTHENTICATION;
                    }
                } catch (Exception e) {
                    ioe.printStackTrace();

                }
            }

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Only a body from a successful read is cached; on failure responseString stays null.
        if (enableResponseStringCaching && responseString != null && urlPath != null) {
            GroupJumpApplication.getURLRequestResultsCache().cacheURLRequestResult(urlPath, responseString);
            enableResponseStringCaching = false;
        }

        return responseString;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            String message = "Starting the request";
            // The info argument is a fixed marker string, and the request itself is passed as the
            // third argument.
            callback.onRequestStart("<onRequestStart>", message, this);
        }
    }

    @Override
    protected void onPostExecute(Object result) {

        if (callback != null) {

            if (status == URLRequestStatus.OK) {
                callback.onRequestSuccess(result, "Finish request : SUCCESS");

            } else {
                // On failure the info argument is the URLRequestStatus, not a response body.
                callback.onRequestFailure(status, errorMessage);
            }
        }
    }

    /**
     * Parses a response body into Gson's plain objects. A body that is not JSON, such as an error
     * page, gives null and marks the request as a network error.
     */
    protected Object parseResponseObject(Gson gson, String responseString) {
        // This must run inside doInBackground for its status change to turn the result into a
        // failure in onPostExecute.
        try {
            return gson.fromJson(responseString, Object.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            status = URLRequestStatus.NETWORK_ERROR;
            return null;
        }
    }

    public static String getResponseString(InputStream response) throws IOException {

        // The reader uses the platform's default charset. readLine drops line breaks, so "a\nb"
        // comes back as "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(response));
        StringBuilder responseData = new StringBuilder();
        String singleData = null;

        while ((singleData = reader.readLine()) != null) {
            responseData.append(singleData);
        }
        // Closing the reader also closes the stream that was passed in.
        reader.close();

        return new String(responseData);
    }

    /**
     * Returns false when the context is null, when there is no ConnectivityManager or when there
     * is no active network. Otherwise it returns whether that network is connected or connecting.
     */
    public static boolean isNetworkActive(Context context) {
        boolean isNetworkActive = false;

        if(context != null) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                if(activeNetwork != null) {
                    isNetworkActive = activeNetwork.isConnectedOrConnecting();
                }
            }
        }

        return isNetworkActive;
    }
}
