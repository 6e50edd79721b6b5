/*
 * Shows the user's notifications in a pull-to-refresh list that pages back through older ones as
 * the user scrolls. onCreate wires up the list, the footer spinner and a LoadMoreListener, then
 * asks AppNetworkManager for the latest notifications. Every reply, whether from the first load, a
 * pull-to-refresh or a load-more, arrives in onRequestSuccess or onRequestFailure. These share the
 * notifications list, the adapter and currentPageId. The first page or a refresh replaces the
 * rows, a load-more page is appended, and tapping a row opens the linked group feed or message
 * thread.
 */
package com.meldetor.groupjump.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.NotificationsAdapter;
import com.meldetor.groupjump.models.social.BaseNotification;
import com.meldetor.groupjump.models.social.FlowFeedType;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class NotificationsActivity extends FragmentActivity implements
		URLRequestCallback, LoadMoreListener.LoadMoreCallback {
	PullToRefreshListView pullToRefreshListView;
	ListView listView;
	View initialLoadingIndicator;
	View footerView;
	/**
	 * Set by the first successful reply; from then on onRequestStart no longer shows the
	 * full-screen loading indicator.
	 */
	boolean didFinishInitialLoading = false;
	BaseAdapter adapter;
	/**
	 * Backing list of the adapter; load-more pages are appended to it in place so
	 * notifyDataSetChanged shows them.
	 */
	ArrayList<BaseNotification> notifications;
	/**
	 * Page id of the last notification received so far; while null or empty, onLoadMore sends no
	 * request.
	 */
	String currentPageId;
	LoadMoreListener loadMoreListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.notificationsListView);
		// Must run before the footer and scroll listener are attached below, because it is what
		// assigns listView.
		setListView();
		final NotificationsActivity activity = this;
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull fetches the newest page again; onRequestSuccess sees
						// isRefreshing() and replaces the rows instead of appending.
						AppNetworkManager.sharedInstance
								.getLatestNotifications(activity);
					}
				});
		AppUtils.sharedInstance.changeTextViewFont(getApplicationContext(),
				findViewById(R.id.notificationsActionBar),
				R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");
		AppUtils.sharedInstance.setUpInitialLoadingIndicator(
				findViewById(android.R.id.content),
				R.id.notificationsInitialLoadingIndicator, "Loading",
				"Notifications");
		initialLoadingIndicator = findViewById(R.id.notificationsInitialLoadingIndicator);
		footerView = getLayoutInflater().inflate(
				R.layout.footer_view_loading_indicator, null);
		// The activity is passed in as the callback, so load-more requests from scrolling arrive
		// in onLoadMore.
		loadMoreListener = new LoadMoreListener(this,0);
		// The footer spinner is added before any adapter exists; onLoadMore shows it and every
		// reply hides it again.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(loadMoreListener);
		AppNetworkManager.sharedInstance.getLatestNotifications(this);
	}

	private void setListView() {
		if (pullToRefreshListView != null) {
			listView = pullToRefreshListView.getRefreshableView();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// No adapter exists until the first non-empty page arrives, so taps before then do
				// nothing.
				if (NotificationsActivity.this.adapter != null) {
					NotificationsAdapter notificationsAdapter = (NotificationsAdapter) NotificationsActivity.this.adapter;
					BaseNotification notification = notificationsAdapter.getItem((int) id);
					if (notification != null) {
						// getClass() equality needs an exact Post, not a subclass; a notification
						// with no redirection object opens nothing.
						if ((notification.getType() == FlowFeedType.board) && (notification.getRedirectionObject() != null) && (notification.getRedirectionObject().getClass() == Post.class)) {
							Post post = (Post) notification.getRedirectionObject();
							if (post != null) {
								// The group reaches GroupFeedsActivity through NotificationCenter
								// under the key "group", not as an Intent extra.
								Notification note = new Notification();
								note.addData("data", post.getGroup());
								NotificationCenter.INSTANCE.register("group", note);
								Intent intent = new Intent(NotificationsActivity.this, GroupFeedsActivity.class);
								startActivity(intent);
							}
						} else if ((notification.getType() == FlowFeedType.messages) && (notification.getRedirectionObject() != null) && (notification.getRedirectionObject().getClass() == String.class)) {
							String messageId = (String) notification.getRedirectionObject();
							if ((messageId != null) && (messageId.length() > 0)) {
								// Message notifications carry the message id as a String; a null
								// or empty id opens nothing.
								Intent intent = new Intent(NotificationsActivity.this, MessageDetailsActivity.class);
								intent.putExtra("messageId", messageId);
								intent.putExtra("jumperFullname", notification.getName());
								startActivity(intent);
							}
						}
					}

				}
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Without a page id from an earlier reply there is nothing to page back from, so no
		// request is made and the footer stays hidden.
		if ((currentPageId != null) && (currentPageId.length() > 0)) {
			if (footerView != null) {
				footerView.setVisibility(View.VISIBLE);
			}
			AppNetworkManager.sharedInstance.getPreviousNotifications(this,currentPageId);
		}
	}

	/**
	 * Builds a new list and a new adapter from the items, so all rows shown before are dropped.
	 */
	private void refreshData(ArrayList<BaseNotification> items) {
		notifications = new ArrayList<BaseNotification>(items);
		adapter = new NotificationsAdapter(getBaseContext(), R.layout.row_notification, notifications);
		listView.setAdapter(adapter);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(Object info, String message) {
		System.out.println("message : " + message);
		if (info != null) {
			// Only an exact ArrayList is taken as a page of notifications; any other payload just
			// ends the loading states below.
			if (info.getClass() == ArrayList.class) {
				if (listView != null) {
					ArrayList<BaseNotification> items = (ArrayList<BaseNotification>) info;
					if (items.size() > 0) {
						if (adapter == null && notifications == null) {
							refreshData(items);
						} else if (pullToRefreshListView.isRefreshing()) {
							refreshData(items);
						} else {
							// A load-more page is appended, e.g. 20 rows shown plus 20 received
							// gives 40 rows.
							notifications.addAll(items);
							adapter.notifyDataSetChanged();
						}
						// The last item's page id becomes the cursor that the next onLoadMore
						// passes to getPreviousNotifications.
						BaseNotification notification = items.get(items.size() - 1);
						if (notification != null) {
							currentPageId = notification.getPageId();
						}
						loadMoreListener.isLoadingMore(true);
					} else {
						loadMoreListener.isLoadingMore(false);
					}
				}
			}
		} else {
			loadMoreListener.isLoadingMore(false);
		}
		// Every success, whatever its payload, ends all three loading states: the refresh header,
		// the initial indicator and the footer.
		didFinishInitialLoading = true;
		pullToRefreshListView.onRefreshComplete();
		initialLoadingIndicator.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		// Only requests before the first success show the full-screen indicator; later ones rely
		// on the refresh header or the footer.
		if (!didFinishInitialLoading) {
			initialLoadingIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		// Failure hides the indicators but leaves didFinishInitialLoading and currentPageId
		// unchanged, so a retry shows the initial indicator again and the next scroll asks for the
		// same page.
		System.out.println("message : " + message);
		pullToRefreshListView.onRefreshComplete();
		initialLoadingIndicator.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

}
