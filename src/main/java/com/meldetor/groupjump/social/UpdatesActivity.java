/*
 * Shows a pull-to-refresh list of updates that loads the latest page when created and on each
 * pull, and loads older pages when the scroll listener asks for more. Responses come back through
 * the URLRequestCallback methods. The first response or a refresh response replaces the list and
 * adapter, and any other response appends to them. The page id of the last row is kept as the
 * cursor for getPreviousAllUpdates. Success and failure both hide the footer spinner and the
 * initial loading indicator and end the pull-to-refresh animation.
 */
package com.meldetor.groupjump.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.OnClickActionBarItemListener;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.UpdatesAdapter;
import com.meldetor.groupjump.models.social.updates.Update;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class UpdatesActivity extends Activity implements URLRequestCallback, LoadMoreListener.LoadMoreCallback, OnClickActionBarItemListener.OnClickActionBarItemCallback {

    private PullToRefreshListView mPullRefreshListView;
    /**
     * Passed to setUpActionBarItem1 and matched again in onActionBarItemClick.
     */
    private final int ACTION_CODE_POST_UPDATE = 1;

    /**
     * Stays false until the first response, success or failure, has finished. onRequestStart shows
     * the full-screen indicator only while it is false, so later refreshes and page loads never
     * show it.
     */
    private boolean didFinishInitialLoading = false;

    private ListView listView;
    private ArrayList<Update> updates;
    private UpdatesAdapter adapter;
    private View initialLoadingIndicatorView;

    private LoadMoreListener loadMoreListener;
    /**
     * Page id of the last loaded row. It is null until a non-empty page arrives, and onLoadMore
     * does nothing while it is null.
     */
    private String currentPageId;
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updates);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.updatesListView);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                AppNetworkManager.sharedInstance.getLatestAllUpdates(UpdatesActivity.this);
            }
        });

        // The inner ListView takes the footer, the scroll listener and the adapter; the wrapper
        // only handles the pull gesture.
        listView = mPullRefreshListView.getRefreshableView();

        View parentView = findViewById(android.R.id.content);

        AppUtils.sharedInstance.changeTextViewFont(this, parentView, R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");
        AppUtils.sharedInstance.setUpActionBarItem1(this, parentView, R.id.updatesActionBar, ACTION_CODE_POST_UPDATE, "Post");

        LayoutInflater layoutInflater = getLayoutInflater();
        // Receives this activity as its LoadMoreCallback, whose onLoadMore requests the next older
        // page.
        loadMoreListener = new LoadMoreListener(this, 0);

        // The footer is added before onRequestSuccess sets the adapter.
        footerView = layoutInflater.inflate(R.layout.footer_view_loading_indicator, null);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(loadMoreListener);

        initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(parentView, R.id.updatesInitialLoadingIndicator, "Loading", "Updates");

        // First fetch. Its onRequestStart shows the initial indicator because
        // didFinishInitialLoading is still false.
        AppNetworkManager.sharedInstance.getLatestAllUpdates(this);
    }

    @Override
    public void onRequestSuccess(Object info, String message) {

        // Only an exact ArrayList is treated as a page of updates. Any other payload skips the
        // list handling but still hides the indicators below.
        if (info != null && info.getClass() == ArrayList.class) {

            ArrayList<Update> updatesInfo = (ArrayList<Update>) info;

            // First page: the list and the adapter are created once, with the rows copied into a
            // list that this activity owns.
            if (updates == null && adapter == null && listView != null) {
                updates = new ArrayList(updatesInfo);

                adapter = new UpdatesAdapter(this, R.layout.row_update, updates);
                listView.setAdapter(adapter);

            } else if (mPullRefreshListView.isRefreshing()) {
                updates = new ArrayList(updatesInfo);

                adapter = new UpdatesAdapter(this, R.layout.row_update, updates);
                listView.setAdapter(adapter);

            } else {
                // Any other response is an older page from onLoadMore and is appended after the
                // existing rows.
                updates.ensureCapacity(updates.size() + updatesInfo.size());
                updates.addAll(updatesInfo);
                adapter.notifyDataSetChanged();
            }

            // The next page is requested from the page id of the last row; an empty page passes
            // false to the listener instead.
            if (updatesInfo.size() > 0) {
                // For example, 20 rows plus a page of 20 gives a cursor taken from row index 39.
                Update lastUpdate = updates.get(updates.size() - 1);
                currentPageId = lastUpdate.getPageId();
                loadMoreListener.isLoadingMore(true);

            } else {
                loadMoreListener.isLoadingMore(false);
            }
        }

        // Hides the paging footer that onLoadMore made visible.
        if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
            footerView.setVisibility(View.GONE);
        }

        toggleInitialLoadingIndicatorView(View.GONE);

        didFinishInitialLoading = true;
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onRequestStart(Object info, String message, URLRequest request) {
        if (!didFinishInitialLoading) {
            toggleInitialLoadingIndicatorView(View.VISIBLE);
        }
    }

    @Override
    public void onRequestFailure(Object info, String message) {
        // The refresh spinner and footer are reset as after a success.
        if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
            footerView.setVisibility(View.GONE);
        }
        toggleInitialLoadingIndicatorView(View.GONE);
        didFinishInitialLoading = true;
        mPullRefreshListView.onRefreshComplete();
    }

    /**
     * Writes the visibility only when it differs from the current one.
     */
    private void toggleInitialLoadingIndicatorView(int visibility) {
        if (initialLoadingIndicatorView != null && initialLoadingIndicatorView.getVisibility() != visibility) {
            initialLoadingIndicatorView.setVisibility(visibility);
        }
    }

    @Override
    public void onLoadMore() {
        // With no cursor there is no page to continue from, so no request and no footer are
        // started.
        if (currentPageId != null) {
            if (footerView != null && footerView.getVisibility() == View.GONE) {
                footerView.setVisibility(View.VISIBLE);
            }

            AppNetworkManager.sharedInstance.getPreviousAllUpdates(this, currentPageId);
        }
    }

    @Override
    public void onActionBarItemClick(int actionCode, View view) {

        switch (actionCode) {

            case ACTION_CODE_POST_UPDATE:

                // Started with startActivity, so no result is delivered back to this activity.
                Intent intentForUpdateCompose = new Intent(this, UpdateComposerActivity.class);
                startActivity(intentForUpdateCompose);

                break;

            default:
                break;
        }
    }
}
