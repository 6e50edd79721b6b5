package com.meldetor.groupjump.helpers;

import android.widget.AbsListView;

/**
 * Asks its callback for the next page once the end of the list comes into view. After each call
 * it waits for isLoadingMore(true), which the callback sends when a page has arrived.
 */
public class LoadMoreListener implements AbsListView.OnScrollListener {

    public interface LoadMoreCallback {
        void onLoadMore();
    }

    private LoadMoreCallback callback;
    // How many rows before the last one the next page is asked for.
    private int visibleThreshold;
    // Off until the first page has arrived.
    private boolean canLoadMore = false;

    public LoadMoreListener(LoadMoreCallback callback, int visibleThreshold) {
        this.callback = callback;
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * true: a page arrived and more may be loaded; false: there is no more data.
     */
    public void isLoadingMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 20 rows, threshold 5, 10 visible from row 5: 5 + 10 = 15 >= 15, so the next
        // page is asked for. An empty list never fires.
        if (canLoadMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - visibleThreshold) {
            // Cleared before the call, so later scroll events ask nothing until
            // isLoadingMore(true) arrives.
            canLoadMore = false;
            callback.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
