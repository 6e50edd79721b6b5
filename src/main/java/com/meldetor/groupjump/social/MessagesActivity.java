/*
 * Lists the user's private-message threads: the newest page loads first, older pages are appended
 * as the list is scrolled, and a pull-to-refresh replaces everything. The activity is the callback
 * for all three requests. onRequestSuccess tells a refresh from a further page by whether the
 * pull-to-refresh view is still refreshing, since onRefreshComplete is called only at the end of
 * each response. currentPageId holds the page id of the last thread shown and is what onLoadMore
 * sends. A tap opens MessageDetailsActivity for the thread, a long press offers to delete it, and
 * the action bar item opens the composer.
 */
package com.meldetor.groupjump.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.OnClickActionBarItemListener;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.MessagesAdapter;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class MessagesActivity extends Activity  implements URLRequestCallback, LoadMoreListener.LoadMoreCallback, OnClickActionBarItemListener.OnClickActionBarItemCallback {

    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private MessagesAdapter adapter;
    /**
     * Backing list shared with the adapter: null until the first non-empty page, replaced on
     * refresh and appended to for further pages.
     */
    private ArrayList<PrivateMessage> messages;

    /**
     * Page id of the last thread after the latest non-empty page; while it is null, onLoadMore
     * does nothing.
     */
    private String currentPageId;
    /**
     * Spinner row at the bottom of the list, shown by onLoadMore and hidden by any response.
     */
    private View footerView;
    private LoadMoreListener loadMoreListener;

    /**
     * Passed to setUpActionBarItem1 and matched in onActionBarItemClick to open the composer.
     */
    private final int ACTION_CODE_COMPOSE_MESSAGE = 1;

    private View initialLoadingIndicatorView;
    private boolean didFinishInitialLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.messagesListView);
        final MessagesActivity activity = this;
        // A pull asks for the first page again; its result replaces the list because the view is
        // still refreshing when it arrives.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                AppNetworkManager.sharedInstance.getLatestPrivateMessageThreads(activity);
            }
        });

        listView = mPullRefreshListView.getRefreshableView();

        AppUtils.sharedInstance.changeTextViewFont(this, findViewById(android.R.id.content), R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");
        AppUtils.sharedInstance.setUpActionBarItem1(this, findViewById(android.R.id.content), R.id.messagesActionBar, ACTION_CODE_COMPOSE_MESSAGE, "Compose");

        // Given this activity as its LoadMoreCallback and set as the scroll listener; each success
        // passes it true or false through isLoadingMore.
        loadMoreListener = new LoadMoreListener(this, 0);
        footerView = this.getLayoutInflater().inflate(R.layout.footer_view_loading_indicator, null);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(loadMoreListener);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A null message, from a press on the footer or pull header, still opens the
                // dialog, but Yes then does nothing.
                final PrivateMessage message;
                if (adapter != null && messages != null && id >= 0 && id < messages.size()) {
                    // The id is used as an index into messages: it equals the data position, and
                    // is -1 for the footer and the pull header, which hold no thread.
                    message = messages.get((int) id);
                } else {
                    message = null;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Delete Confirmation");
                builder.setMessage("Do you want to remove this conversation?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (message != null) {
                            URLRequestCallback removeCallback = new URLRequestCallback() {
                                @Override
                                public void onRequestStart(Object response, String message, URLRequest urlRequest) {

                                }

                                @Override
                                public void onRequestSuccess(Object response, String message) {
                                    // NOTE: Do nothing...
                                }

                                @Override
                                public void onRequestFailure(Object response, String message) {

                                }
                            };
                            // Deletes the whole thread by its id; the row leaves the list as soon
                            // as the request is issued, and the callback above ignores the
                            // outcome.
                            AppNetworkManager.sharedInstance.removeSinglePrivateMessageThread(removeCallback, message.getId());

                            adapter.remove(message);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog confirmationDialog = builder.create();
                confirmationDialog.show();

                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int viewPosition, long index) {
                if (messages == null || (index >= 0 && index < messages.size())) {
                    // MessageDetailsActivity reads the "jumperFullname" and "messageId" extras;
                    // the name is added only when the thread has a jumper with a full name, and
                    // "recipientAvatar" only when it has a jumper.
                    Intent messageDetailsIntent = new Intent(activity, MessageDetailsActivity.class);
                    PrivateMessage privateMessage = messages.get((int)index);
                    if (privateMessage.getJumper() != null && privateMessage.getJumper().getFullName() != null) {
                        messageDetailsIntent.putExtra("jumperFullname", (privateMessage.getJumper().getFullName()));
                    }
                    messageDetailsIntent.putExtra("messageId", (privateMessage.getId()));
                    if (privateMessage.getJumper() != null) {
                        messageDetailsIntent.putExtra("recipientAvatar", (privateMessage.getJumper().getAvatar()));
                    }
                    startActivity(messageDetailsIntent);
                }
            }
        });

        initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(
                findViewById(android.R.id.content),
                R.id.messagesInitialLoadingIndicator,
                "Loading",
                "Private Messages");

        AppNetworkManager.sharedInstance.getLatestPrivateMessageThreads(this);
    }

    // --| URLRequestCallback |--------------------------------------------------------------------------------------------

    @Override
    public void onRequestStart(Object results, String message, URLRequest urlRequest) {
        // Only the first load shows the full-screen indicator; refreshes and further pages use the
        // pull view and the footer.
        if (!didFinishInitialLoading) {
            toggleInitialLoadingIndicatorView(View.VISIBLE);
        }
    }

    @Override
    public void onRequestSuccess(Object results, String message) {
        // getClass() == matches only an exact ArrayList; a null or any other result is handled
        // like an empty page.
        if (results != null && results.getClass() == ArrayList.class) {
            ArrayList<PrivateMessage> messagesInfo = (ArrayList<PrivateMessage>)results;
            if (messagesInfo.size() > 0) {
                // First non-empty page gets a new list and adapter. Later results either replace
                // everything while a refresh runs or are appended: after 20 threads, a scroll page
                // of 20 gives 40 rows, a refresh of 20 gives 20.
                if (messages == null && adapter == null) {
                    messages = new ArrayList<PrivateMessage>(messagesInfo);
                    adapter = new MessagesAdapter(this, R.layout.row_message_0, messages);
                    listView.setAdapter(adapter);
                } else {
                    if (mPullRefreshListView.isRefreshing()) {
                        messages = new ArrayList<PrivateMessage>(messagesInfo);
                        adapter = new MessagesAdapter(this, R.layout.row_message_0, messages);
                        listView.setAdapter(adapter);
                    } else {
                        messages.ensureCapacity(messages.size() + messagesInfo.size());
                        messages.addAll(messagesInfo);
                        adapter.notifyDataSetChanged();
                    }
                }

                // The last thread's page id is kept for the next onLoadMore and loadMoreListener
                // is given true; empty, null and non-list results give it false.
                if (messages.size() > 0) {
                    PrivateMessage lastMessage = messages.get(messages.size() - 1);
                    currentPageId = lastMessage.getPageId();
                    loadMoreListener.isLoadingMore(true);
                } else {
                    loadMoreListener.isLoadingMore(false);
                }
            } else {
                loadMoreListener.isLoadingMore(false);
            }
        } else {
            loadMoreListener.isLoadingMore(false);
        }
        // Every response hides the footer and initial indicator and ends any refresh, so the pull
        // view stops spinning even when nothing changed.
        if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
            footerView.setVisibility(View.GONE);
        }

        toggleInitialLoadingIndicatorView(View.GONE);
        didFinishInitialLoading = true;
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onRequestFailure(Object results, String message) {
        // A failure leaves messages, currentPageId and loadMoreListener as they were, so a later
        // onLoadMore asks for the same page.
        if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
            footerView.setVisibility(View.GONE);
        }
        toggleInitialLoadingIndicatorView(View.GONE);
        didFinishInitialLoading = true;
        mPullRefreshListView.onRefreshComplete();
    }

    private void toggleInitialLoadingIndicatorView(int value) {
        if (initialLoadingIndicatorView != null && initialLoadingIndicatorView.getVisibility() != value) {
            initialLoadingIndicatorView.setVisibility(value);
        }
    }

    // --| LoadMoreCallback |--------------------------------------------------------------------------------------------

    @Override
    public void onLoadMore() {
        // Before the first non-empty page sets currentPageId, scrolling to the end requests
        // nothing.
        if (currentPageId != null) {
            if (footerView != null && footerView.getVisibility() == View.GONE) {
                footerView.setVisibility(View.VISIBLE);
            }

            // Asks for the page after the last thread shown; unless a refresh is running, the
            // result is appended in onRequestSuccess.
            AppNetworkManager.sharedInstance.getPreviousPrivateMessageThreads(this, currentPageId);
        }
    }

    // --| OnClickActionBarItemCallback |------------------------------------------------------------------------------

    @Override
    public void onActionBarItemClick(int actionCode, View view) {
        // Codes other than ACTION_CODE_COMPOSE_MESSAGE are ignored.
        switch (actionCode) {
            case ACTION_CODE_COMPOSE_MESSAGE :
                Intent intentForPrivateMessageCompose = new Intent(this, PrivateMessageComposerActivity.class);
                startActivity(intentForPrivateMessageCompose);
                break;
        }
    }
}
