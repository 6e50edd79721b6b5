/*
 * Sends a POST whose body is built from postValues as application/x-www-form-urlencoded data, and
 * returns the response text. Callers add values with addPostValue before the task runs.
 * doInBackground then builds formBody, writes it, and reads the reply. String values become
 * key=value, and ArrayList values expand to indexed keys. Error handling matches URLRequest: a
 * JSON error body can set errorMessage and INVALID_AUTHENTICATION, and a 401 with no body also
 * sets that status. Because doInBackground is fully replaced, the base class's response caching
 * never runs here.
 */
package com.meldetor.groupjump.urlrequests;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FormDataURLRequest extends URLRequest {

    /**
     * Starts empty so that the first parameter gets no leading "&". If it is null, setFormBody
     * ignores every parameter.
     */
    protected String formBody = "";
    /**
     * Created lazily on the first addPostValue. Parameters appear in the HashMap's iteration
     * order, not necessarily in the order they were added.
     */
    protected HashMap<String, Object> postValues;

    public FormDataURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String urlPath) {
        super(callback, networkCallback, urlPath);
    }

    public void addPostValue(String key, Object value) {

        if (postValues == null) {
            postValues = new HashMap();
        }

        // A repeated key replaces the earlier value.
        postValues.put(key, value);
    }

    protected void generateFormBody() throws IOException {

        // With no values, formBody stays as it is, so an empty body is posted.
        if (postValues == null || postValues.size() <= 0) {
            return;
        }

        for (Map.Entry<String, Object> entry : postValues.entrySet()) {

            if (entry != null) {

                String key = entry.getKey();
                Object value = entry.getValue();

                if (key != null && value != null) {

                    // The class checks are exact, so other List types, ArrayList subclasses,
                    // numbers and other objects are skipped without any error.
                    if (value.getClass() == String.class) {
                        setFormBody(key, (String) value);

                    } else if (value.getClass() == ArrayList.class) {
                        setFormBody(key, (ArrayList) value);
                    }
                }
            }
        }
    }

    protected void setFormBody(String key, ArrayList<String> arrayList) throws IOException {

        // An empty or null list still sends the key: "tags" becomes "tags[]" with an empty value.
        if (arrayList == null || arrayList.size() == 0) {
            setFormBody(String.format("%s[]", key), "");

        } else {
            for (int i = 0; i < arrayList.size(); i++) {

                String value = arrayList.get(i);

                if (value != null) {

                    // The index is the list position, so null entries leave gaps: ["a", null, "c"]
                    // under "ids" gives ids[0]=a&ids[2]=c.
                    setFormBody(String.format("%s[%d]", key, i), value);
                }
            }
        }
    }

    protected void setFormBody(String key, String value) throws IOException {

        if (formBody == null) {
            return;
        }

        // Only values are URL-encoded; keys, brackets included, are written as given. Adding a=1
        // and then b="x y" gives a=1&b=x+y.
        if (formBody.length() == 0) {
            if (key != null && value != null) {
                String parameter = key + "=" + URLEncoder.encode(value, "UTF-8");

                formBody = formBody + parameter;
            }

        } else {
            if (key != null && value != null) {//The parameter's value need to be present.

                String parameter = "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
                formBody = formBody + parameter;
            }
        }
    }

    @Override
    protected Object doInBackground(Void... voids) {

        String responseString = null;
        HttpURLConnection conn = null;

        try {

            // The body is built before connecting because Content-Length is taken from it.
            generateFormBody();

            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", "" + Integer.toString(formBody.getBytes().length));

            conn.setUseCaches(false);

            conn.setDoInput(true);
            // setDoOutput allows the request body to be written to the connection.
            conn.setDoOutput(true);

            // Send request

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(formBody);
            wr.flush();
            wr.close();

            //Get Response

            InputStream response = conn.getInputStream();

            if (response != null) {
                responseString = getResponseString(response);
                response.close();
            }

            // OK is set only after the body is sent and the reply is read; any exception leaves
            // the status set by its catch block.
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

            // A JSON error body is read: a non-empty "data" string becomes errorMessage. Otherwise
            // a "message" string becomes errorMessage, and the exact text "Invalid application
            // authentication" also sets INVALID_AUTHENTICATION.
            InputStream errorStream = conn.getErrorStream();
            if (errorStream != null) {
                String errorString = "no error";
                try {
                    errorString = getResponseString(errorStream);

                    //{"status":"Error","data":"Invalid application authentication"}
                    Gson gson = new Gson();
                    Object obj = gson.fromJson(errorString, Object.class);
                    // Parsing into Object gives a StringMap for a JSON object; arrays and plain
                    // values are ignored.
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
                // With no error body, only a 401 response code changes the status. Any other code
                // stays NETWORK_ERROR.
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

        // Null after any failure; onPostExecute then reports the status and errorMessage.
        return responseString;
    }
}
