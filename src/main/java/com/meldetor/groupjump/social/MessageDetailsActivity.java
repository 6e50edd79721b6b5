/*
 * Shows one private-message thread as a list that starts with the newest page and grows upward as
 * earlier pages are fetched, with a reply composer below it. The activity is the callback for
 * three kinds of request: the first page, earlier pages asked for by tapping the list header, and
 * sent replies. onRequestSuccess tells them apart by result type: a list of messages is a page,
 * and a single message is a posted reply. The messages list is shared with the adapter, with
 * earlier pages placed above later ones, and after each page currentPageId takes the page id of
 * its first entry. The header's listener reaches the activity only through the
 * ViewPreviousMessagesCallback methods, which expose that page id, the thread id and the flag that
 * stops overlapping requests.
 */
package com.meldetor.groupjump.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.MessageDetailsAdapter;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.models.social.privatemessages.ViewPreviousMessagesCallback;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;
import java.util.Collections;

public class MessageDetailsActivity extends FragmentActivity implements URLRequestCallback, ViewPreviousMessagesCallback {

    /**
     * Thread id read from the "messageId" extra, used to fetch pages and post replies, and handed
     * to the header listener as the thread id.
     */
    private String messageId;

    private View headerView;
    /**
     * Spinner row below the list, shown while a reply is being sent and hidden again by the
     * reply's success or by any failure.
     */
    protected View footerViewLoadingIndicator;
    private ListView listView;
    private MessageDetailsAdapter adapter;
    /**
     * Backing list shared with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged; index 0 holds the earliest loaded message, and it stays null until the
     * first non-empty page.
     */
    private ArrayList<PrivateMessage> messages;

    /**
     * Page id of messages.get(0) after the latest non-empty page, sent to fetch the page before
     * it; while it is null the header requests nothing.
     */
    private String currentPageId;
    /**
     * Guards against overlapping "previous" requests. The header click clears it before it sends a
     * request, and a non-empty page or a failure once a page id is known sets it again. A null
     * result clears it for good and removes the header.
     */
    private boolean shouldLoadPreviousMessages = false;
    /**
     * Becomes true after the first response of any kind, so later requests no longer bring up the
     * full-screen loading indicator.
     */
    private boolean didFinishInitialLoading = false;

    private View quickComposerView;
    private View initialLoadingIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/maagkramp.ttf");
        TextView textView = (TextView) findViewById(R.id.headerViewActionBarTitle);
        textView.setTypeface(typeface);

        // Set by MessagesActivity only when the thread has a jumper with a full name; otherwise
        // the extra is absent and the text view gets null.
        String recipientText = getIntent().getStringExtra("jumperFullname");
        TextView recipientTextView = (TextView) findViewById(R.id.messageDetailsRecipientTextView);
        if (recipientTextView != null) {
            recipientTextView.setText(recipientText);
        }

        messageId = getIntent().getStringExtra("messageId");

        listView = (ListView) findViewById(R.id.messageDetailsListView);
        if (listView != null) {

            LayoutInflater inflater = this.getLayoutInflater();
            // Header and footer are added here, before any adapter exists; the header is the tap
            // target for loading earlier messages.
            headerView = inflater.inflate(R.layout.header_view_message_details, null);
            headerView.setOnClickListener(new ViewPreviousMessagesListener(this));
            listView.addHeaderView(headerView);

            footerViewLoadingIndicator = inflater.inflate(R.layout.footer_view_loading_indicator, null);
            if (footerViewLoadingIndicator != null) {
                listView.addFooterView(footerViewLoadingIndicator);
            }

            final MessageDetailsActivity activity = this;
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // A null message, from a press on the header or footer, still opens the
                    // dialog, but Yes then does nothing.
                    final PrivateMessage message;
                    if (adapter != null && messages != null && id >= 0 && id < messages.size()) {
                        // The id is used to index messages directly: it equals the data position,
                        // and is -1 for the header and the footer, which hold no message.
                        message = messages.get((int) id);
                    } else {
                        message = null;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Delete Confirmation");
                    // setCancelable(false) keeps the back key from dismissing the dialog, so only
                    // Yes or No closes it.
                    builder.setMessage("Do you want to remove this message?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (message != null) {
                                // This callback ignores start, success and failure, so the
                                // server's answer never reaches the list.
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
                                // The request names both the thread and the message; the row is
                                // removed from the adapter right after it is issued, without
                                // waiting for a reply.
                                AppNetworkManager.sharedInstance.removeSinglePrivateMessage(removeCallback, message.getMessageThreadId(), message.getId());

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
        }

        quickComposerView = AppUtils.sharedInstance.setUpQuickComposer(
                findViewById(android.R.id.content),
                R.id.messageDetailsQuickComposerLayout,
                "Reply message...",
                "Reply");
        // Wires the send button to onClickReply and hides the attachment button, since a reply
        // sends only text.
        if (quickComposerView != null) {
            Button button = (Button) quickComposerView.findViewById(R.id.quickComposerSendButton);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickReply(view);
                    }
                });
            }

            View attachmentButton = quickComposerView.findViewById(R.id.quickComposerAttachmentButton);
            if (attachmentButton != null) {
                attachmentButton.setVisibility(View.GONE);
            }
        }

        initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(
                findViewById(android.R.id.content),
                R.id.messageDetailsInitialLoadingIndicator,
                "Loading",
                "Message Details");

        // First request; its list result builds the adapter in onRequestSuccess.
        AppNetworkManager.sharedInstance.getLatestPrivateMessagesOfSingleThread(this, messageId);
    }

    // --| URLRequestCallback |---------------------------------------------------------------------------------

    @Override
    public void onRequestStart(Object results, String message, URLRequest urlRequest) {
        // Only the first request covers the screen; later page loads and replies use the header
        // and footer spinners instead.
        if (!didFinishInitialLoading) {
            toggleInitialLoadingIndicatorView(View.VISIBLE);
        }
    }

    @Override
    public void onRequestSuccess(Object results, String message) {
        if (results != null) {
            // getClass() == matches only an exact ArrayList, so any other type, subclasses
            // included, skips both branches and gets only the view updates below.
            if (results.getClass() == ArrayList.class) {
                if (((ArrayList) results).size() > 0) {
                    ArrayList<PrivateMessage> messagesInfo = (ArrayList<PrivateMessage>) results;
                    // Order is judged from the first two entries only: when the first page id is
                    // numerically greater, the whole page is reversed, so page ids 42, 41, 40
                    // become 40, 41, 42. Double.parseDouble throws NumberFormatException for a
                    // page id that is not a number.
                    if (messagesInfo.size() > 1) {
                        PrivateMessage pm1 = messagesInfo.get(0);
                        PrivateMessage pm2 = messagesInfo.get(1);
                        if (pm1 != null && pm1.getPageId() != null && pm2 != null && pm2.getPageId() != null) {
                            if (Double.parseDouble(pm1.getPageId()) > Double.parseDouble(pm2.getPageId())) {
                                Collections.reverse(messagesInfo);
                            }
                        }
                    }
                    // First page: copied into a new backing list, bound to a new adapter and
                    // scrolled to its last row so the newest message shows.
                    if (messages == null && adapter == null && listView != null) {
                        messages = new ArrayList<PrivateMessage>(messagesInfo);
                        adapter = new MessageDetailsAdapter(this, R.layout.row_message_2, messages);
                        listView.setAdapter(adapter);
                        if (messages.size() > 0) {
                            listView.setSelection(messages.size() - 1);
                        }
                    } else {
                        // Later pages hold earlier messages, so they are inserted in front of the
                        // existing ones.
                        messages.ensureCapacity(messages.size() + messagesInfo.size());
                        messages.addAll(0, messagesInfo);
                        adapter.notifyDataSetChanged();
                    }

                    // Either branch leaves this page's first entry at index 0, e.g. 40 in the
                    // example above, which becomes the page id for the next earlier request.
                    PrivateMessage oldestMessage = messages.get(0);
                    currentPageId = oldestMessage.getPageId();
                    shouldLoadPreviousMessages = true;
                }
            } else if (results.getClass() == PrivateMessage.class) {
                PrivateMessage privateMessage = (PrivateMessage) results;
                if (listView != null && listView.getAdapter() != null) {
                    if (messages == null) {
                        messages = new ArrayList(1);
                    } else {
                        messages.ensureCapacity(messages.size() + 1);
                    }
                    messages.add(privateMessage);
                    adapter.notifyDataSetChanged();
                    if (messages.size() > 0) {
                        listView.setSelection(messages.size() - 1);
                    }
                }
                if (footerViewLoadingIndicator != null) {
                    footerViewLoadingIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            // A null result is taken to mean there is nothing earlier, so the header is removed
            // and the flag stays false, ending further header requests.
            if (listView != null && listView.getHeaderViewsCount() > 0 && headerView != null) {
                listView.removeHeaderView(headerView);
            }
            shouldLoadPreviousMessages = false;
        }
        // These run for every success, including null or empty results: the header spinner gives
        // way to its text, the initial indicator goes and the composer appears.
        toggleLoadingView(View.GONE);
        toggleViewPreviousMessagesTextView(View.VISIBLE);
        toggleInitialLoadingIndicatorView(View.GONE);
        toggleQuickComposerView(View.VISIBLE);

        didFinishInitialLoading = true;
    }

    @Override
    public void onRequestFailure(Object results, String message) {
        toggleInitialLoadingIndicatorView(View.GONE);
        toggleLoadingView(View.GONE);
        toggleViewPreviousMessagesTextView(View.VISIBLE);
        // A failed first load still marks loading as finished. The composer stays hidden and,
        // with no page id yet, the header cannot retry; once a page has loaded, a tap on the
        // header asks again for the page a failed request missed.
        didFinishInitialLoading = true;
        shouldLoadPreviousMessages = currentPageId != null;
        if (footerViewLoadingIndicator != null) {
            footerViewLoadingIndicator.setVisibility(View.GONE);
        }
    }

    // --| Loading View |--------------------------------------------------------------------------------------

    private void toggleLoadingView(int value) {
        // Shows or hides the header's spinner; onLoading shows it and every response hides it.
        if (headerView != null) {
            ProgressBar loadingView = (ProgressBar) headerView.findViewById(R.id.messageDetailsPreviousMessageLoadingView);
            if (loadingView != null && loadingView.getVisibility() != value) {
                loadingView.setVisibility(value);
            }
        }
    }

    /**
     * The header's text is hidden while its spinner runs and is shown again after any response.
     */
    private void toggleViewPreviousMessagesTextView(int value) {
        if (headerView != null) {
            TextView textView = (TextView) headerView.findViewById(R.id.messageDetailsPreviousMessageTextView);
            if (textView != null && textView.getVisibility() != value) {
                textView.setVisibility(value);
            }
        }
    }

    // --| Compose View |--------------------------------------------------------------------------------------

    private void toggleQuickComposerView(int value) {
        if (quickComposerView != null && quickComposerView.getVisibility() != value) {
            quickComposerView.setVisibility(value);
        }
    }

    private void toggleInitialLoadingIndicatorView(int value) {
        if (initialLoadingIndicatorView != null && initialLoadingIndicatorView.getVisibility() != value) {
            initialLoadingIndicatorView.setVisibility(value);
        }
    }

    /**
     * Runs from the composer's send button. Empty text sends nothing; otherwise the footer spinner
     * shows until the posted message or a failure arrives, and the field is cleared as soon as the
     * request is made.
     */
    public void onClickReply(View view) {
        if (quickComposerView != null) {
            EditText replyEditText = (EditText) quickComposerView.findViewById(R.id.quickComposerEditText);
            if (replyEditText.getText().toString().length() > 0) {
                AppNetworkManager.sharedInstance.sendPrivateMessageReply(this, messageId, replyEditText.getText().toString());

                if (footerViewLoadingIndicator != null) {
                    footerViewLoadingIndicator.setVisibility(View.VISIBLE);
                }

                replyEditText.setText("");
            }
        }
    }

    // --| ViewPreviousMessagesCallback |----------------------------------------------------------------------------

    @Override
    public void onLoading() {
        // Called by the header listener just before it sends its request.
        toggleViewPreviousMessagesTextView(View.GONE);
        toggleLoadingView(View.VISIBLE);
    }

    @Override
    public String getCurrentPageId() {
        return this.currentPageId;
    }

    @Override
    public String getMessageThreadId() {
        return this.messageId;
    }

    @Override
    public URLRequestCallback getURLRequestCallback() {
        // Returning the activity routes earlier pages into onRequestSuccess, where they are
        // prepended.
        return this;
    }

    @Override
    public boolean shouldLoadPreviousMessages() {
        return this.shouldLoadPreviousMessages;
    }

    @Override
    public void shouldLoadPreviousMessages(boolean value) {
        // The header listener clears the flag through this before sending, so a second tap during
        // the request is ignored.
        this.shouldLoadPreviousMessages = value;
    }

    // --| Private Class | ViewPreviousMessagesListener |----------------------------------------------------------------------------------------------

    private class ViewPreviousMessagesListener implements View.OnClickListener {

        private ViewPreviousMessagesCallback callback;

        public ViewPreviousMessagesListener(ViewPreviousMessagesCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View view) {
            System.out.println("<onClickViewAllMessages> onClickViewAllMessages...");
            String currentPageId = this.callback.getCurrentPageId();
            String messageThreadId = this.callback.getMessageThreadId();
            URLRequestCallback urlRequestCallback = callback.getURLRequestCallback();
            // All four conditions must hold or the tap does nothing. The flag is cleared before
            // onLoading and the request, so taps made while the request runs fail the first check.
            if (this.callback.shouldLoadPreviousMessages() && currentPageId != null && messageThreadId != null && urlRequestCallback != null) {
                this.callback.shouldLoadPreviousMessages(false);
                this.callback.onLoading();
                AppNetworkManager.sharedInstance.getPreviousPrivateMessagesOfSingleThread(urlRequestCallback, messageThreadId, currentPageId);
            }
        }
    }

    /**
     * onResume and onPause only call through to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
