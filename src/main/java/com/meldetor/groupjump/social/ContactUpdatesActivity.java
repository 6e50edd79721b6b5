/*
 * Lists one contact's updates, chosen by the "jumperId" intent extra, with pull-to-refresh and
 * paging at the end of the list. onCreate starts the first fetch, a pull fetches the latest
 * updates again, and onLoadMore fetches older ones from currentPageId. Each result arrives in
 * onRequestSuccess or onRequestFailure. These build, replace or extend the list, then hide the
 * footer and loading indicator and end any refresh.
 */
package com.meldetor.groupjump.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.UpdatesAdapter;
import com.meldetor.groupjump.models.social.updates.Update;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class ContactUpdatesActivity extends Activity implements URLRequestCallback, LoadMoreListener.LoadMoreCallback {

	// ========================
	// Attributes
	// ========================
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private UpdatesAdapter adapter;
	/**
	 * Backs the adapter: it is replaced on the first load and on a refresh, and extended in place
	 * when older updates arrive.
	 */
	private ArrayList<Update> updates;
	
	private String jumperId;
	private View initialLoadingIndicatorView;
	private boolean didFinishInitialLoading = false;
	
	private LoadMoreListener loadMoreListener;
	/**
	 * Page id of the last update currently listed; onLoadMore asks for updates from it and does
	 * nothing while it is null.
	 */
	private String currentPageId;
	private View footerView;
	
	// ========================
	// Setup
	// ========================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updates);
		
		// A missing extra leaves jumperId null, and it is still passed to every request.
		jumperId = getIntent().getStringExtra("jumperId");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.updatesListView);
		
		// A pull reloads the contact's latest updates.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                AppNetworkManager.sharedInstance.getLatestUserUpdates(ContactUpdatesActivity.this, jumperId);
            }
        });

        listView = mPullRefreshListView.getRefreshableView();

        AppUtils.sharedInstance.changeTextViewFont(this,
        		findViewById(android.R.id.content),
        		R.id.headerViewActionBarTitle,
        		"fonts/maagkramp.ttf");
        
        // Setup footer
        LayoutInflater inflater = getLayoutInflater();
		loadMoreListener = new LoadMoreListener(this, 0);
        footerView = inflater.inflate(R.layout.footer_view_loading_indicator, null);	// Add load indicator
        // The footer is added before any adapter is set, which older ListView versions require.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(loadMoreListener);	// Setup footer as well as listview scroll listener
        
        // Set up loading indicator
        initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(findViewById(android.R.id.content),
				R.id.updatesInitialLoadingIndicator,"Loading","Updates");
        
        // Get contact updates
        AppNetworkManager.sharedInstance.getLatestUserUpdates(this,jumperId);        
	}
	
	// ========================
	// URLRequestCallback
	// ========================
	@SuppressWarnings("unchecked")
	public void onRequestSuccess(Object info, String message) {
		if (info != null)
			if (info.getClass() == ArrayList.class) {
				ArrayList<Update> updatesInfo = (ArrayList<Update>)info; 
				// On the first result, both the list and the adapter are built from a copy of it.
				if (updates == null && adapter == null && listView != null) {
					updates = new ArrayList<Update>(updatesInfo);
					adapter = new UpdatesAdapter(this,R.layout.row_update,updates);
					listView.setAdapter(adapter);
				} else 
					if (mPullRefreshListView.isRefreshing()) {
						updates = new ArrayList<Update>(updatesInfo);
						adapter = new UpdatesAdapter(this,R.layout.row_update,updates);
						listView.setAdapter(adapter);
					} else {
						// Otherwise the result is an older page and is appended: 20 listed plus 10
						// arriving gives 30 rows, and currentPageId below comes from row 30.
						updates.ensureCapacity(updates.size() + updatesInfo.size());
						updates.addAll(updatesInfo);
						adapter.notifyDataSetChanged();					
					}
				// An empty page passes false to the listener and leaves currentPageId at its last
				// value.
				if (updatesInfo.size() > 0) {
					Update lastUpdate = updates.get(updates.size() - 1);
					currentPageId = lastUpdate.getPageId();		
					loadMoreListener.isLoadingMore(true);
				} else
					loadMoreListener.isLoadingMore(false);
			}
		if (footerView != null)
			if (footerView.getVisibility() == View.VISIBLE)
				footerView.setVisibility(View.GONE);
		toggleInitialLoadingIndicatorView(View.GONE);
		
		// Set even when no list arrived, so later request starts no longer show the full-screen
		// indicator.
		didFinishInitialLoading = true;
		mPullRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		// Only the first request shows the full-screen indicator; later loads rely on the footer
		// or the pull header.
		if (!didFinishInitialLoading) 
			toggleInitialLoadingIndicatorView(View.VISIBLE);
	}
	
	@Override
	public void onRequestFailure(Object info, String message) {
		if (footerView != null)
			if (footerView.getVisibility() == View.VISIBLE)
				footerView.setVisibility(View.GONE);
		toggleInitialLoadingIndicatorView(View.GONE);
		didFinishInitialLoading = true;
		mPullRefreshListView.onRefreshComplete();
	}
	
	// ========================
	// Private methods
	// ========================
	private void toggleInitialLoadingIndicatorView(int toggle){
		if (initialLoadingIndicatorView != null)
			if (initialLoadingIndicatorView.getVisibility() != toggle)
				initialLoadingIndicatorView.setVisibility(toggle);
	}
	
	// ================================
	// LoadMoreCallback
	// ================================
	public void onLoadMore(){
		// API call for previous user updates
		if (currentPageId != null) {
			// The footer shows while the older page loads, and any result or failure hides it
			// again.
			if (footerView != null)
				if (footerView.getVisibility() == View.GONE)
					footerView.setVisibility(View.VISIBLE);
			AppNetworkManager.sharedInstance.getPreviousUserUpdates(this,jumperId,currentPageId);	
		}
	}

}
