/*
 * Shows a pull-to-refresh list that holds either the latest comments or the latest posts, fetched
 * through AppNetworkManager and delivered back through the URLRequestCallback methods. onCreate
 * builds the cover header, a loading footer and the list, then asks for the comment feed.
 * onRequestSuccess either replaces the list (first load, pull-to-refresh or a label switch) or
 * appends to it (paging from onLoadMore), and it keeps the page id of the last item as the cursor
 * for the next page. The text of feedsLabel decides which feed the refresh and paging requests
 * fetch, and two boolean flags hold back the indicators and label taps until a reply arrives. The
 * left and right buttons open slide-out menus.
 */
package com.meldetor.groupjump;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.cards.CardListContainerActivity;
import com.meldetor.groupjump.slideout.SlideoutActivity;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.FlowAdapter;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.models.social.updates.Update;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FlowActivity extends FragmentActivity implements URLRequestCallback, LoadMoreListener.LoadMoreCallback {

	private ProgressDialog progressDialog;

	private ListView listView;
	
	/**
	 * Kept as a field so the label's tap handler can call onRefresh directly and pick the feed the
	 * same way a pull gesture does.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener;
	
	private PullToRefreshListView mPullRefreshListView;
	
	private LoadMoreListener loadMoreListener;
	
	/**
	 * Backing list of the adapter. It is null until the first successful reply, which is how
	 * onRequestSuccess detects the initial load. A refresh replaces it and paging appends to it.
	 */
	private ArrayList<Object> feeds;

	private FlowAdapter adapter;

	/**
	 * Cursor sent with the next page request. It is null until a reply ends in a Post or Update,
	 * and onLoadMore does nothing while it is null.
	 */
	private String currentPageId;

	private View headerView;

	private View footerView;
	
	private View feedsLoadingView;
	
    private View initialLoadingIndicatorView;
	
	/**
	 * Set after the first reply, whether it succeeded or failed. From then on onRequestStart stops
	 * showing the full-screen and header loading indicators.
	 */
	private boolean didFinishInitialLoading = false;
	
	/**
	 * True from a label tap until the reply arrives, so further taps are ignored while the
	 * switched feed is loading.
	 */
	private boolean willLoadLatestPostsAndComments = false;
	
	/**
	 * Its text picks the endpoints: exactly "Latest comments" means comment feeds, and any other
	 * text means post feeds.
	 */
	private TextView feedsLabel;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow);
       
        // Given this activity as its LoadMoreCallback, so once it is attached as the list's scroll
        // listener it calls back into onLoadMore.
        loadMoreListener = new LoadMoreListener(this, 0);
        
        LayoutInflater inflater = getLayoutInflater();
        
        // set GroupJumpTitle font
        AppUtils.sharedInstance.changeTextViewFont(this, findViewById(android.R.id.content), R.id.groupjump, "fonts/maagkramp.ttf");
        
        String userFullNameText = getIntent().getStringExtra("userFullName");
    	// Today's date in the default locale's date format, shown in the header.
    	String dateText = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());
    	String avatarUrl = getIntent().getStringExtra("userAvatar");
    	String coverPhotoUrl = getIntent().getStringExtra("coverPhoto");
        
        // The header layout also holds feedsLoadingIndicator and latestFeeds, so the two lookups
        // below depend on this layout.
        headerView = AppUtils.sharedInstance.setUpCoverHeaderView(inflater, this, findViewById(android.R.id.content), 
        	R.layout.header_view_cover, R.id.cover_header_container_view, R.id.userFullName, R.id.dateDisplay, R.id.coverPhoto, R.id.userAvatar, 
        	userFullNameText, dateText, avatarUrl, coverPhotoUrl);
        
        // Inflated without a parent and shown only while an older page is loading.
        footerView = inflater.inflate(R.layout.footer_view_loading_indicator, null);
        
        feedsLoadingView = headerView.findViewById(R.id.feedsLoadingIndicator);
        
        feedsLabel = (TextView)headerView.findViewById(R.id.latestFeeds);
        
        // Get a reference to the Pull to Refresh list view
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.flowFeeds);
        
        refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        	@Override
        	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        		// The header spinner is hidden because the pull-to-refresh indicator already shows
        		// progress.
        		feedsLoadingView.setVisibility(View.GONE);
        		
        		if (feedsLabel.getText().equals("Latest comments")) {
        			AppNetworkManager.sharedInstance.getFlowLatestCommentFeeds(FlowActivity.this);
        		} else {
        			AppNetworkManager.sharedInstance.getFlowLatestPostFeeds(FlowActivity.this);
        		}
        	}
         };
        
        mPullRefreshListView.setOnRefreshListener(refreshListener);
  
        listView = mPullRefreshListView.getRefreshableView();
        // Header and footer are added here, before onRequestSuccess sets any adapter. On older
        // platforms ListView needs headers added before setAdapter. Passing false makes both rows
        // unselectable.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);

        listView.setOnScrollListener(loadMoreListener);
        
        initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(findViewById(android.R.id.content), R.id.flowFeedsInitialLoadingIndicator, "Loading", "Flow Feeds");
        
        // The first request always fetches comments, whatever the label says. Later refreshes and
        // pages follow the label text.
        AppNetworkManager.sharedInstance.getFlowLatestCommentFeeds(this);
        
        feedsLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ignore taps while feeds are still loading
				if (willLoadLatestPostsAndComments != true && !mPullRefreshListView.isRefreshing()) { 
					// Reassigns the field to the tapped view, which is the same label this
					// listener was set on.
					feedsLabel = (TextView)v;
	        		// The label is flipped before onRefresh so that the new text picks the
	        		// endpoint. For example, "Latest comments" becomes "Latest posts", which leads
	        		// to getFlowLatestPostFeeds.
	        		if (feedsLabel.getText().equals("Latest comments")) {
	        			feedsLabel.setText("Latest posts");
	        		} else {
	        			feedsLabel.setText("Latest comments");
	        		}
	        		
	        		// The listener ignores its argument, so passing null is enough to start the
	        		// request.
	        		refreshListener.onRefresh(null);
	        		// Makes isRefreshing true, so onRequestSuccess replaces the list instead of
	        		// appending the new feed to the old one.
	        		mPullRefreshListView.setRefreshing();
	        		willLoadLatestPostsAndComments = true;
				}
			}
        });
        
		// Code for opening the left menu.
        findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 50 dip converted to pixels, for example 100 px at a display density of 2.0.
				int menuWidth = 	(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50, getResources().getDisplayMetrics());
				// The static side flag must be set before prepare. The right button sets it to
				// false.
				SlideoutActivity.shouldSlideLeft=true;
				SlideoutActivity.prepare(FlowActivity.this, R.id.flow_view, menuWidth);
				startActivity(new Intent(FlowActivity.this, ListMenuActivity.class));
				// A 0, 0 transition turns off the default activity animation.
				overridePendingTransition(0, 0);
			}
		});
        
        // Code for opening the right menu.
        findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int menuWidth = 	(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50, getResources().getDisplayMetrics());
				SlideoutActivity.shouldSlideLeft=false;
				SlideoutActivity.prepare(FlowActivity.this, R.id.flow_view, menuWidth);
				startActivity(new Intent(FlowActivity.this, CardListContainerActivity.class));
				overridePendingTransition(0, 0);
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(Object info, String message) {
		// Only an ArrayList result carries feed items; any other result is treated as the end of
		// the data.
		if (info != null && info.getClass() == ArrayList.class) {  // Is info a result of updated feeds or latest comment/post feeds
			// Unchecked cast; the items can be Post, Update or other objects.
			ArrayList<Object> targetFeeds = (ArrayList<Object>)info;
			
			// initial load
			if (feeds == null && adapter == null && listView != null) {
				// Copies the reply so that later appends change only this list, not the one the
				// request returned.
				feeds = new ArrayList<Object>(targetFeeds);
				adapter = new FlowAdapter(FlowActivity.this, feeds);
				
		        listView.setAdapter(adapter);
			} else { // refreshing or pagination
				// pull-to-refresh or switching between latest comments and posts
				if (mPullRefreshListView.isRefreshing()) {
					feeds = new ArrayList<Object>(targetFeeds);
					adapter = new FlowAdapter(FlowActivity.this, feeds);
					
					listView.setAdapter(adapter);
				} else {
					feeds.ensureCapacity(feeds.size() + targetFeeds.size());
					feeds.addAll(targetFeeds);
					adapter.notifyDataSetChanged();
				}
			}
			
			// Initialize cursor (page-id) for pagination; an empty page leaves it as it was
			if (!targetFeeds.isEmpty()) {
				// The cursor comes from the last item, so the next onLoadMore asks for entries
				// older than the newest page shown.
				if (feeds.get((feeds.size() - 1)).getClass() == Post.class) {
					Post post = (Post)feeds.get((feeds.size() - 1));
					currentPageId = post.getPageId(); 
				} else if (targetFeeds.get((targetFeeds.size() - 1)).getClass() == Update.class) {
					Update update = (Update)targetFeeds.get((targetFeeds.size() - 1));
					currentPageId = update.getPageId(); 
				}
			}
			
			loadMoreListener.isLoadingMore(true); // ready for loading more data
		} else {		
			loadMoreListener.isLoadingMore(false); // no more data
		}

		if (progressDialog != null) progressDialog.dismiss();
		// Hides the footer shown by onLoadMore once the page has arrived.
		if (footerView != null && footerView.getVisibility() == View.VISIBLE) footerView.setVisibility(View.GONE);
		
		toggleInitialLoadingIndicatorView(View.GONE);
		
        feedsLoadingView.setVisibility(View.GONE);
        didFinishInitialLoading = true;
        willLoadLatestPostsAndComments = false;
        mPullRefreshListView.onRefreshComplete();  // Call this when your async operation has completed 
                                                   // to reset the Pull to Refresh view back to its normal state.
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		// Only before the first reply. Later requests show progress through the pull indicator or
		// the footer.
		if (!didFinishInitialLoading) {
    		toggleInitialLoadingIndicatorView(View.VISIBLE);
    		feedsLoadingView.setVisibility(View.VISIBLE);
    	}
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		// Resets the same indicators and flags as a success but leaves feeds, adapter and cursor
		// alone. The list keeps its rows, and a later scroll can ask for the same page again.
		toggleInitialLoadingIndicatorView(View.GONE);
		didFinishInitialLoading = true;
        willLoadLatestPostsAndComments = false;
        feedsLoadingView.setVisibility(View.GONE);
        if (footerView != null && footerView.getVisibility() == View.VISIBLE) footerView.setVisibility(View.GONE);
        mPullRefreshListView.onRefreshComplete();
	}


	@Override
	public void onLoadMore() {
		// With no cursor yet, no request is made and the footer stays hidden.
		if (currentPageId != null) {
            // Show the loading footer view.
			if (footerView != null && footerView.getVisibility() == View.GONE) footerView.setVisibility(View.VISIBLE);
            
			// Older entries come from the feed the label shows, as in onRefresh.
			if (feedsLabel.getText().equals("Latest comments")) {
				AppNetworkManager.sharedInstance.getFlowPreviousCommentFeeds(this, currentPageId);
			} else {
				AppNetworkManager.sharedInstance.getFlowPreviousPostFeeds(this, currentPageId);
			}
        }
	}

	private void toggleInitialLoadingIndicatorView(int visibility) {
		// Sets the visibility only when it differs, and does nothing if the indicator was not set
		// up.
		if (initialLoadingIndicatorView != null && initialLoadingIndicatorView.getVisibility() != visibility) {
			initialLoadingIndicatorView.setVisibility(visibility);
    	}
	}

	
}
