/*
 * Sends a DELETE to urlPath and returns the response body as a string. Each kind of failure sets a
 * fixed errorMessage along with its status. On a network error the error body is read only for
 * logging, so it never replaces "Network Error" and no 401 check is made. Since doInBackground is
 * fully replaced, the base class's response caching does not apply.
 */
package com.meldetor.groupjump.urlrequests;

import android.util.Log;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class RemoveItemURLRequest extends URLRequest {

    public RemoveItemURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String urlPath) {
        super(callback, networkCallback, urlPath);
    }

    @Override
    protected Object doInBackground(Void... voids) {

        String responseString = null;
        HttpURLConnection conn = null;

        try {

            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();

            // No body is written. The request goes out when getInputStream is called.
            conn.setRequestMethod("DELETE");

            //Get Response

            InputStream response = conn.getInputStream();

            responseString = getResponseString(response);
            status = URLRequestStatus.OK;

            conn.disconnect();

        } catch (UnknownHostException uhe) {

            uhe.printStackTrace();
            // The failure is reported once, from onPostExecute on the main thread.
            status = URLRequestStatus.UNKNOWN_HOST;
            errorMessage = "Unknown Host";

        } catch (MalformedURLException mue) {

            mue.printStackTrace();
            status = URLRequestStatus.MALFORMED_URL;
            errorMessage = "Invalid URL format";

        } catch (IOException ioe) {

            ioe.printStackTrace();
            status = URLRequestStatus.NETWORK_ERROR;
            errorMessage = "Network Error";

            // The error body is logged and not parsed.
            InputStream errorStream = conn.getErrorStream();
            if (errorStream != null) {
                String errorString = "no error";
                try {
                    errorString = getResponseString(errorStream);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.e("ERROR STREAM", errorString);
            }

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return responseString;
    }
}
