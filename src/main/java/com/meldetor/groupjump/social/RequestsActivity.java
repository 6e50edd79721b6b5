/*
 * Shows the user's pending contact and group requests in a pull-to-refresh list, and lets each one
 * be accepted or rejected from a pop-up. onCreate wires up the list, the pop-up and the
 * indicators, then asks AppNetworkManager for the requests. The replies come back through the
 * three URLRequestCallback methods, which build, replace or extend the list and hide the loading
 * views. A row tap stores the row in selectedRow and opens the pop-up, whose handler reads
 * selectedRow to send the matching accept or reject call and drop the row.
 */
package com.meldetor.groupjump.social;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.RequestsAdapter;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class RequestsActivity extends FragmentActivity implements URLRequestCallback {
	
	/**
	 * Backing list handed to the adapter. It stays null until the first list reply, which is how
	 * onRequestSuccess tells the first load from later ones.
	 */
	private ArrayList<Object> requests;
	private ListView listView;
	private PullToRefreshListView pullRefreshListView;
	private RequestsAdapter adapter;
	private View footerView;
	private View initialLoadingIndicatorView;
	/**
	 * Set by the first reply of any kind, success or failure. Once it is true, the full-screen
	 * loading indicator is never shown again.
	 */
	private boolean didFinishInitialLoading = false;
	protected QuickAction quickAction;
	ActionItem accept;
	ActionItem reject;
	private static final int ID_ACCEPT = 1;
	private static final int ID_REJECT = 2;
	/**
	 * Row index the Accept/Reject pop-up acts on; the click listener sets it to the tapped row.
	 */
	protected int selectedRow = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_requests);
		
		//Pull to refresh
		pullRefreshListView = (PullToRefreshListView)findViewById(R.id.requestsListView);
		listView = pullRefreshListView.getRefreshableView();
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reloads the full list with this activity as callback. onRequestSuccess sees
				// isRefreshing() and swaps in a fresh adapter instead of appending.
				AppNetworkManager.sharedInstance.getAllRequestsForUser(RequestsActivity.this);
			}
		});
		
		//Create Quick Action
		quickAction = new QuickAction(listView.getContext());
		accept = new ActionItem(ID_ACCEPT, "Accept", getResources().getDrawable(android.R.drawable.presence_online));
		reject = new ActionItem(ID_REJECT, "Reject", getResources().getDrawable(android.R.drawable.presence_offline));
		quickAction.addActionItem(accept);
		quickAction.addActionItem(reject);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (adapter != null && selectedRow >= 0 && selectedRow < adapter.getCount()) {
					Object item  = adapter.getItem(selectedRow);
					if (item != null) {
						// Exact class match: an instance of a subclass of ContactCard or Group
						// fits neither branch, so the action does nothing.
						if (item.getClass() == ContactCard.class) {
							ContactCard card = (ContactCard)item;
							if (actionId == ID_ACCEPT) {
								// Accepting a contact sends both the jumper id and the card id,
								// while rejecting sends only the jumper id. In every branch the
								// row is removed as soon as the call is sent, without waiting for
								// a reply.
								AppNetworkManager.sharedInstance.acceptContactRequest(RequestsActivity.this, card.getJumper().getId(), card.getId());
								adapter.remove(item);
								adapter.notifyDataSetChanged();
							}
							else if (actionId == ID_REJECT) {
								AppNetworkManager.sharedInstance.rejectContactRequest(RequestsActivity.this, card.getJumper().getId());
								adapter.remove(item);
								adapter.notifyDataSetChanged();
							}
						}
						else if (item.getClass() == Group.class) {
							Group group = (Group)item;
							if (actionId == ID_ACCEPT) {
								AppNetworkManager.sharedInstance.acceptGroupRequest(RequestsActivity.this, group.getId());
								adapter.remove(item);
								adapter.notifyDataSetChanged();
							}
							else if (actionId == ID_REJECT) {
								AppNetworkManager.sharedInstance.rejectGroupRequest(RequestsActivity.this, group.getId());
								adapter.remove(item);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
		
		//Action Bar
		AppUtils.sharedInstance.changeTextViewFont(getApplicationContext(), findViewById(R.id.requestsActionBar), R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");
		
		//Loading indicator
		AppUtils.sharedInstance.setUpInitialLoadingIndicator(findViewById(android.R.id.content), R.id.requestsInitialLoadingIndicator, "Loading", "Requests");
		initialLoadingIndicatorView = findViewById(R.id.requestsInitialLoadingIndicator);
		
		// Footer view
		footerView = getLayoutInflater().inflate(R.layout.footer_view_loading_indicator, null);
		
		//List view config
		if (listView != null) {
			listView.addFooterView(footerView);
			//Listen to click
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
					if (adapter != null) {
						// The row id is kept as the adapter index that the pop-up handler reads.
						// That handler checks it against getCount before use.
						selectedRow = (int) id;
						quickAction.show(view);
					}		
				}
			});
		}
		
		//Load all requests for user
		AppNetworkManager.sharedInstance.getAllRequestsForUser(this);
	}

	@Override
	public void onRequestSuccess(Object info, String message) {
		// Only an ArrayList reply touches the list. Accept and reject calls also pass this
		// activity as callback, so their replies land here too and, if not an ArrayList, only
		// clear the indicators below.
		if (info != null && info.getClass() == ArrayList.class) {
			@SuppressWarnings("unchecked")
			ArrayList<Object> requestsInfo = (ArrayList<Object>)info;
			// First list reply: requests and adapter are both still null. The reply is copied into
			// a new list that the adapter owns.
			if (requests == null && adapter == null && listView != null) {
				requests = new ArrayList<Object>(requestsInfo);
				//Adapter
				adapter = new RequestsAdapter(this, R.layout.row_request, requests);
				listView.setAdapter(adapter);
			}
			else if (pullRefreshListView.isRefreshing()) {
				//Adapter
				requests = new ArrayList<Object>(requestsInfo);
				adapter = new RequestsAdapter(this, R.layout.row_request, requests);
				listView.setAdapter(adapter);
			}
			else {
				//Pagination
				requests.ensureCapacity(requests.size()+requestsInfo.size());
				requests.addAll(requestsInfo);
				//Adapter
				adapter.notifyDataSetChanged();
			}
		}

		//Footer view
		if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
			footerView.setVisibility(View.GONE);
		}
		
		//Initial loading indicator
		toggleInitialLoadingIndicatorView(View.GONE);
		didFinishInitialLoading = true;
		
		//Stop pull to refresh
		pullRefreshListView.onRefreshComplete();
		
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		
		if (!didFinishInitialLoading) {
			toggleInitialLoadingIndicatorView(View.VISIBLE);
		}
		
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		//Initial loading indicator
		toggleInitialLoadingIndicatorView(View.GONE);
		// A failure also ends the initial phase, so the list stays empty with no indicator until
		// the user pulls to refresh.
		didFinishInitialLoading = true;
		
		//Stop pull to refresh
		pullRefreshListView.onRefreshComplete();
	}
	
	private void toggleInitialLoadingIndicatorView(int visibility) {
		// Changes visibility only when it differs, and does nothing if the indicator view was not
		// found.
		if (initialLoadingIndicatorView != null && initialLoadingIndicatorView.getVisibility() != visibility) {
			initialLoadingIndicatorView.setVisibility(visibility);
		}
	}

}
