/*
 * Lists public groups in a pull-to-refresh list with a local, case-insensitive name search. Each
 * fetch, at start or on a pull, arrives in onRequestSuccess. That method sorts the groups A to Z
 * and keeps the full list in originalGroups. Searches filter that copy and clearing the search
 * restores it, each time by building a new adapter in refreshData. Both nested fragments return no
 * view.
 */
package com.meldetor.groupjump.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.PublicGroupsAdapter;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;
import java.util.Locale;

public class PublicGroupsActivity extends FragmentActivity implements
		URLRequestCallback {
	PullToRefreshListView pullToRefreshListView;
	ListView listView;
	boolean didFinishInitialLoading = false;
	View initialLoadingIndicator;
	PublicGroupsAdapter adapter;
	/**
	 * Copy of the list most recently passed to refreshData.
	 */
	ArrayList<Group> groups;
	/**
	 * Unfiltered groups from the last non-empty fetch; both searching and clearing start from this
	 * list.
	 */
	ArrayList<Group> originalGroups;
	EditText searchEditText;

	/**
	 * Returns null if the query or the list is null or empty, otherwise the groups whose
	 * lower-cased name contains the lower-cased query, in list order; e.g. "Jump" matches "Big
	 * jumpers" but not "Skydive".
	 */
	public static ArrayList<Group> searchGroups(String query,
			ArrayList<Group> groups) {
		ArrayList<Group> results = null;
		if ((query != null) && (query.length() > 0) && (groups != null)
				&& (groups.size() > 0)) {
			results = new ArrayList<Group>(0);
			for (Group group : groups) {
				if ((group != null) && (group.getName() != null)) {
					Locale localeName = new Locale(group.getName());
					Locale localeQuery = new Locale(query);
					String lowerCaseName = group.getName().toLowerCase(
							localeName);
					String lowerCaseQuery = query.toLowerCase(localeQuery);
					if ((lowerCaseName != null) && (lowerCaseName.length() > 0)
							&& (lowerCaseQuery != null)
							&& (lowerCaseQuery.length() > 0)
							&& (lowerCaseName.contains(lowerCaseQuery))) {
						results.ensureCapacity(results.size() + 1);
						results.add(group);
					}
				}
			}

		}
		return results;
	}

	/**
	 * Removes the group only from originalGroups; the rows on screen stay as they are until the
	 * next refreshData.
	 */
	public void removeGroup(Group group) {
		if ((originalGroups != null) && (originalGroups.size() > 0)) {
			originalGroups.remove(group);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_jumpsites);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.publicJumpsitesListView);
		// Must run before the refresh listener and any reply, which both read listView.
		setListView();
		setSearchLayout();
		final PublicGroupsActivity activity = this;
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						AppNetworkManager.sharedInstance
								.getPublicGroups(activity);
					}
				});
		AppUtils.sharedInstance
				.changeTextViewFont(this,
						findViewById(R.id.publicJumpsitesActionBar),
						R.id.headerViewActionBarTitle,
						"fonts/maagkramp.ttf");
		initialLoadingIndicator = AppUtils.sharedInstance
				.setUpInitialLoadingIndicator(
						findViewById(android.R.id.content),
						R.id.publicJumpsitesInitialLoadingIndicator, "Loading",
						"Public Jumpsites");
		// onRequestStart shows the initial indicator until the first reply arrives.
		AppNetworkManager.sharedInstance.getPublicGroups(this);
	}

	private void setSearchLayout() {
		View searchLayout = findViewById(R.id.publicJumpsitesSearchLayout);
		if (searchLayout != null) {
			searchEditText = (EditText) findViewById(R.id.publicJumpsitesSearchEditText);
			if (searchEditText != null) {
				searchEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						String text = s.toString();
						// Emptying the field shows the full list again; typing alone does not
						// filter, only the search button does.
						if ((text == null) || (text.length() == 0)) {
							refreshData(originalGroups);
						}
					}
				});
			}
			Button searchButton = (Button) findViewById(R.id.publicJumpsitesSearchButton);
			if (searchButton != null) {
				searchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (searchEditText != null) {
							String query = searchEditText.getText().toString();
							// A search with no match gets an empty list and shows no rows; before
							// any groups load, searchGroups returns null and the list is left as
							// is.
							if ((query != null) && (query.length() > 0)) {
								ArrayList<Group> searchResults = searchGroups(
										searchEditText.getText().toString(),
										originalGroups);
								if (searchResults != null) {
									refreshData(searchResults);
								}
							}
						}
					}
				});
			}
			ImageView clearSearchButton = (ImageView)findViewById(R.id.publicJumpsitesClearImageView);
			if (clearSearchButton != null) {
				clearSearchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (searchEditText != null) {
							// setText("") also fires afterTextChanged, which restores
							// originalGroups before the call below runs.
							searchEditText.setText("");
							refreshData(originalGroups);
						}
					}
				});
			}
		}
	}

	private void setListView() {
		if (pullToRefreshListView != null) {
			listView = pullToRefreshListView.getRefreshableView();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(Object info, String message) {
		if (info != null) {
			if (listView != null) {
				// Only an exact ArrayList is taken as the group list; an empty list keeps whatever
				// groups are already shown.
				if (info.getClass() == ArrayList.class) {
					ArrayList<Group> items = (ArrayList<Group>) info;
					if (items.size() > 0) {
						// Sorted before the copy, so originalGroups and the rows shown share the
						// order sortGroupsFromAtoZ gives.
						GroupsActivity.sortGroupsFromAtoZ(items);
						originalGroups = new ArrayList<Group>(items);
						refreshData(items);
					}
				}
			}
		}
		// Success with any payload, like failure, marks the first load finished and hides both
		// spinners.
		didFinishInitialLoading = true;
		initialLoadingIndicator.setVisibility(View.GONE);
		pullToRefreshListView.onRefreshComplete();
	}

	private void refreshData(ArrayList<Group> items) {
		if (items != null) {
			groups = new ArrayList<Group>(items);
			// A new adapter is built on every call rather than updating the previous one.
			adapter = new PublicGroupsAdapter(this,
					R.layout.row_public_jumpsite, items);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		if (!didFinishInitialLoading) {
			initialLoadingIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		didFinishInitialLoading = true;
		initialLoadingIndicator.setVisibility(View.GONE);
		pullToRefreshListView.onRefreshComplete();
	}

	/**
	 * newInstance gives a fresh instance, and onCreateView returns null, so this fragment shows no
	 * view.
	 */
	public static class PublicGroupsListViewFragment extends Fragment {
		public static Fragment newInstance() {
			return new PublicGroupsListViewFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return null;
		}

	}

	/**
	 * Like the list fragment above, it returns null from onCreateView and shows no view.
	 */
	public static class PublicGroupsThumbViewFragment extends Fragment {

		public static Fragment newInstance() {
			return new PublicGroupsThumbViewFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return null;
		}

	}
}
