/*
 * The calls URLRequest makes on the main thread: start before the request runs, then either
 * success or failure when it ends.
 */
package com.meldetor.groupjump.urlrequests;

public interface URLRequestCallback {
    void onRequestStart(Object info, String message, URLRequest request);
    void onRequestSuccess(Object info, String message);
    void onRequestFailure(Object info, String message);
}
