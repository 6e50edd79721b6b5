/*
 * Sends a multipart/form-data POST in which text fields and files share one boundary. The
 * setFormBody overrides collect text fields into formBody, and addFile keeps file fields in a map.
 * doInBackground opens the connection and calls generateMultipartFormBody. That method writes the
 * opening boundary, calls generateFormBody, writes the resulting formBody, appends one part per
 * file through setFileBody, then writes the closing boundary. The response text becomes the
 * result, and status records success or the kind of failure.
 */
package com.meldetor.groupjump.urlrequests;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadURLRequest extends FormDataURLRequest {

    protected final String lineEnd = "\r\n";
    protected final String twoHyphens = "--";
    /**
     * Sent in the Content-Type header and, with two hyphens in front, before each part; by the
     * multipart rules it must not appear inside any part's content.
     */
    protected final String boundary =  "==================================";
    /**
     * Maps each file field name to a single path String or an ArrayList of paths. addFile creates
     * it lazily, so it stays null when no file is added.
     */
    protected HashMap<String, Object> files;

    public UploadURLRequest(URLRequestCallback callback, NetworkManagerCallback networkManagerCallback, final String urlPath) {
        super(callback, networkManagerCallback, urlPath);
    }

    /**
     * Adding the same field again replaces the earlier value, since field names are the keys.
     * Values other than String or ArrayList are stored but skipped when the body is written.
     */
    public void addFile(final String fileField, final Object fileObject) {
        if(files == null) {
            files = new HashMap<String, Object>();
        }
        files.put(fileField, fileObject);
    }

    protected void generateMultipartFormBody(DataOutputStream dataOS) throws IOException {
        // formBody must already be non-null, because it is not created here; if it or the stream
        // is missing, nothing is written, not even a boundary.
        if(dataOS == null || formBody == null) {
            return;
        }
        // Opening delimiter for the first text part. setFormBody writes boundaries only between
        // later parts, so no part is preceded by two boundaries.
        dataOS.writeBytes(twoHyphens + boundary + lineEnd);
        // Runs after the opening boundary is written and before formBody is read, so the text
        // built by the setFormBody overrides is what gets sent.
        generateFormBody();
        dataOS.write(formBody.getBytes("UTF-8"));
        if(files != null) {
            for(Map.Entry<String, Object> entry : files.entrySet()) {
                if(entry != null) {
                    String key = entry.getKey();
                    Object fileObject = entry.getValue();
                    if(key == null || fileObject == null) {
                        continue;
                    }

                    // The class comparison is exact: a subclass of ArrayList or any other List
                    // implementation is ignored, not sent.
                    if(fileObject.getClass() == String.class) {
                        setFileBody(key, (String)fileObject, dataOS);
                    } else if(fileObject.getClass() == ArrayList.class) {
                        setFileBody(key, (ArrayList)fileObject, dataOS);
                    }
                }
            }
        }
        // The boundary followed by two hyphens is the closing delimiter that ends the multipart
        // body.
        dataOS.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
    }

    @Override
    protected void setFormBody(final String fieldName, final String fieldValue) throws IOException {
        if(formBody == null || fieldName == null || fieldValue == null) {
            return;
        }

        // Each text part has a header line, a blank line, then the value. The first part's
        // boundary is written by generateMultipartFormBody, each later one here; the boundary
        // after the last part comes from the file parts or the closing line.
        if (formBody.length() > 0) {
            formBody += twoHyphens + boundary + lineEnd;
        }
        formBody += "Content-Disposition: form-data; name=\"" + fieldName + "\"" + lineEnd + lineEnd;
        // The value is sent as it is, in UTF-8, as multipart expects.
        formBody += fieldValue;
        formBody += lineEnd;
    }

    @Override
    protected void setFormBody(final String fieldName, final ArrayList<String> fieldValuesArray) throws IOException {
        if(formBody == null || fieldName == null) {
            return;
        }

        // Each value becomes its own indexed part. For example, field tags with values ["a", null,
        // "c"] gives parts tags[0] and tags[2]; the null is skipped but its index is still used.
        // An empty or null list sends one part under the plain name with an empty value.
        if(fieldValuesArray != null && fieldValuesArray.size() != 0) {
            for(int i = 0; i < fieldValuesArray.size(); i++) {
                String fieldValue = fieldValuesArray.get(i);
                if(fieldValue != null) {
                    setFormBody(String.format("%s[%d]", fieldName, i), fieldValue);
                }
            }
        } else {
            setFormBody(fieldName, "");
        }
    }

    /**
     * Writes one file part: the boundary, a header naming the field and using the file's absolute
     * path as filename, a blank line, the bytes, then a line end. Nothing is written when
     * isValidFile rejects the file.
     */
    protected void setFileBody(final String fieldName, final String fileName, DataOutputStream dataOS) throws IOException {
        if(fieldName == null || fileName == null || dataOS == null) {
            return;
        }

        File file =  new File(fileName);
        if(isValidFile(file)) {
            // The bytes are read before any header is written, so an exception while reading
            // leaves no half-written part in the stream.
            byte[] data = convertFileToByteArray(file);
            dataOS.writeBytes(twoHyphens + boundary + lineEnd);
            dataOS.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getAbsolutePath() + "\"" + lineEnd + lineEnd);
            dataOS.write(data);
            dataOS.writeBytes(lineEnd);
        }
    }

    /**
     * Uses the same indexed naming as the text-list overload, e.g. photos[0] and photos[1]. An
     * empty or null list falls back to one call with an empty file name under the plain field
     * name.
     */
    protected void setFileBody(final String fieldName, final ArrayList<String> fileNamesArray, DataOutputStream dataOS) throws IOException {
        if(fieldName == null || dataOS == null) {
            return;
        }

        if(fileNamesArray != null && fileNamesArray.size() != 0) {
            for(int i = 0; i < fileNamesArray.size(); i++) {
                String fileName = fileNamesArray.get(i);
                if(fileName != null) {
                    setFileBody(String.format("%s[%d]", fieldName, i), fileName, dataOS);
                }
            }
        } else {
            setFileBody(fieldName, "", dataOS);
        }
    }

    /**
     * Hook for subclasses to supply a file's bytes; this version returns null.
     */
    protected byte[] convertFileToByteArray(File file) throws IOException {
        return null;
    }

    /**
     * Hook for subclasses to filter files; this version accepts every file.
     */
    protected boolean isValidFile(File file) {
        return true;
    }

    @Override
    protected Object doInBackground(Void... params) {
        Object result = null;
        try
        {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            // The same boundary constant that separates the body parts, so the server can split
            // them.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);
            DataOutputStream dataOS = new DataOutputStream(conn.getOutputStream());
            generateMultipartFormBody(dataOS);
            // The body must be fully written and the stream closed before getInputStream, which
            // completes the request and waits for the response.
            dataOS.flush();
            dataOS.close();
            InputStream responseStream = conn.getInputStream();
            String response = getResponseString(responseStream);
            conn.disconnect();
            result = response;
            status = URLRequestStatus.OK;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            status = URLRequestStatus.UNKNOWN_HOST;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            status = URLRequestStatus.MALFORMED_URL;
        } catch (IOException e) {
            e.printStackTrace();
            status = URLRequestStatus.NETWORK_ERROR;
        }
        // On any caught failure, result stays null and only status tells the cases apart.
        return result;
    }
}
