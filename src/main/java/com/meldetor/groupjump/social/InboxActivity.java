/*
 * Sets up a pull-to-refresh list for private message threads. A pull stamps the current date and
 * time as the last-updated label and asks for the latest threads, with this activity as the
 * callback. The callback and load-more methods have empty bodies, so responses leave the screen
 * unchanged. The fields for paging, the footer and the adapter are declared for subclasses or
 * later use; onCreate does not set them.
 */
package com.meldetor.groupjump.social;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.MessagesAdapter;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class InboxActivity extends Activity implements URLRequestCallback, LoadMoreListener.LoadMoreCallback {
	protected PullToRefreshListView mPullRefreshListView;

    protected View footerView; //footerview that displays the loading indicator to tell user app is loading more data
    protected LoadMoreListener loadMoreListener; //listener for loading more data
    
    protected boolean didFinishInitialLoading = false;
    protected View initialLoadingIndicatorView;

    protected ArrayList<PrivateMessage> messages;
    protected MessagesAdapter adapter;
    
    protected String currentPageId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        
        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.messagesListView);
        // Inside the anonymous listener, this refers to the listener, so the activity is captured
        // here to serve as the request callback.
        final InboxActivity activity = this; //to reference inside the onRefresh() method
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Abbreviated date and time in the device's locale, shown in the pull header as
				// the last update.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				//Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
                AppNetworkManager.sharedInstance.getLatestPrivateMessageThreads(activity);
			}
		});
    }
    
    /**
     * Empty body: a successful response changes nothing here.
     */
    @Override
	public void onRequestSuccess(Object info, String message) {
		
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		
	}

	@Override
	public void onLoadMore() {
		
	}
}
