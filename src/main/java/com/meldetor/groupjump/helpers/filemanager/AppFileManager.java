package com.meldetor.groupjump.helpers.filemanager;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for uploads: the size limits, reading a file into bytes and turning a picked uri
 * into a file path.
 */
public enum AppFileManager {

    sharedInstance;

    public enum FileSizeValidity {
        OK,
        TOO_SMALL,
        TOO_LARGE
    }

    // The limits named in the messages of AppNetworkManager.uploadFile.
    private static final long MINIMUM_FILE_SIZE = 100 * 1024;
    private static final long MAXIMUM_FILE_SIZE = 7 * 1024 * 1024;

    /**
     * Sizes from 102400 (100 * 1024) to 7340032 (7 * 1024 * 1024) bytes, both ends included, are
     * OK. A missing file has length 0 and counts as too small.
     */
    public FileSizeValidity isFileSizeOk(File file) {
        long size = file.length();
        if (size < MINIMUM_FILE_SIZE) {
            return FileSizeValidity.TOO_SMALL;
        } else if (size > MAXIMUM_FILE_SIZE) {
            return FileSizeValidity.TOO_LARGE;
        }
        return FileSizeValidity.OK;
    }

    public byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int numRead;
            // read may return fewer bytes than asked, so it loops until the array is full or the
            // stream ends with -1.
            while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
            // A file that ends before its earlier length fails here rather than returning
            // zero-filled bytes.
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }
            return bytes;
        } finally {
            is.close();
        }
    }

    /**
     * A file uri gives its path; any other uri is looked up in the media store, and gives null when
     * it has no row there.
     */
    public String getRealPathFromURI(Uri contentUri, Activity activity) {
        // A file uri needs no lookup.
        if ("file".equals(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no DATA column.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
