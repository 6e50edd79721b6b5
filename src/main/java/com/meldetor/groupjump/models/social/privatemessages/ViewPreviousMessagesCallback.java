/*
 * Methods a host supplies for loading earlier messages: the request callback, the thread and page
 * ids, a load check and loading hooks.
 */
package com.meldetor.groupjump.models.social.privatemessages;

import com.meldetor.groupjump.urlrequests.URLRequestCallback;

public interface ViewPreviousMessagesCallback {
	public URLRequestCallback getURLRequestCallback();
	public boolean shouldLoadPreviousMessages();
	public void shouldLoadPreviousMessages(boolean animated);
	public void onLoading();
	public String getMessageThreadId();
	public String getCurrentPageId();
}
