/*
 * Drives the messages screen and its conversation screen under Robolectric against the test
 * backend, with a seed account logged in before each test. `openMessages` opens the thread list
 * from the flow menu and waits for its rows. `openThread` taps the row that contains the given
 * text and takes the activity started from the thread list as the conversation, so it needs
 * `openMessages` to have run first. Some tests add data through backend API calls before opening
 * any screen, so the first load already includes it. Assertions compare row text whose fields are
 * joined by "|" and look rows up by a text fragment.
 */
package com.meldetor.groupjump.social;

import static com.meldetor.TestBackend.call;
import static com.meldetor.groupjump.social.SocialScreens.asAnn;
import static com.meldetor.groupjump.social.SocialScreens.dataRows;
import static com.meldetor.groupjump.social.SocialScreens.latestDialog;
import static com.meldetor.groupjump.social.SocialScreens.pullList;
import static com.meldetor.groupjump.social.SocialScreens.rowText;
import static com.meldetor.groupjump.social.SocialScreens.rowView;
import static com.meldetor.groupjump.social.SocialScreens.rowWith;
import static com.meldetor.groupjump.social.SocialScreens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.R;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs: Messages lists the member's threads; a thread opens its conversation. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Set by `openMessages`. `threads` is the pull-to-refresh list inside the messages screen.
     */
    private MessagesActivity messages;
    private ListView threads;

    @Before
    public void setUp() {
        SocialScreens.logInAnn();
    }

    private void openMessages(int threadsShown) {
        messages = SocialScreens.openFromFlowMenu(R.id.flowMenuMessagesLayout);
        threads = pullList(messages, R.id.messagesListView);
        // Waits for the expected number of threads so assertions do not race the first load.
        waitForRows(threads, threadsShown);
    }

    private MessageDetailsActivity openThread(String lastMessage, int messagesShown) {
        // `rowWith` gives the index of the first row containing the text, or -1 when there is none
        // (as the later assertions show).
        SocialScreens.tapRow(threads, rowWith(threads, lastMessage));
        // The conversation is whichever activity the messages screen started last, cast to the
        // assigned type.
        MessageDetailsActivity conversation = TestBackend.next(messages);
        // Waits for the conversation's own first page before the caller reads it.
        waitForRows((ListView) conversation.findViewById(R.id.messageDetailsListView), messagesShown);
        return conversation;
    }

    private static ListView list(MessageDetailsActivity conversation) {
        return (ListView) conversation.findViewById(R.id.messageDetailsListView);
    }

    @Test
    public void listsThreadsNewestFirstAndComposeOpensTheComposer() {
        openMessages(3);

        assertEquals(3, dataRows(threads));
        // The text before the first "|" is the other person's name, so the newest thread is the
        // one with the administrator of the seed jumpsite.
        assertTrue(rowText(threads, 0), rowText(threads, 0).startsWith("Ben Ortiz|"));
        assertTrue(rowText(threads, 0).contains("Also, the launch keys are in the office."));
        assertTrue(rowText(threads, 1).contains("Good idea, I'll book a table."));
        assertTrue(rowText(threads, 2), rowText(threads, 2).startsWith("Cara Singh|"));

        // Compose sits in the first menu slot of the messages action bar.
        Object compose = messages.findViewById(R.id.messagesActionBar).findViewById(R.id.headerViewActionBarMenu1);
        assertEquals("Compose", ((TextView) compose).getText().toString());
        ((View) compose).performClick();
        // Only the class of the started activity is checked; the composer is not driven further.
        assertEquals(PrivateMessageComposerActivity.class.getName(),
                shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndAppendsOlderThreads() {
        // Eight new members, each with a message from Ann: eleven threads, one more than a page.
        Gson gson = new Gson();
        for (int i = 1; i <= 8; i++) {
            // Each registration answers with JSON. Its `data.jumper` holds the new member, whose
            // id then addresses the welcome message.
            String joined = call("POST /v1/premium/register", "info[appId]", "jumpsite-android", "info[secret]", "js-9d2b6e40",
                    "info[premiumId]", "bluecove", "info[first-name]", "Rower", "info[last-name]", "No" + i,
                    "info[username]", "rower" + i, "info[email]", "rower" + i + "@example.com", "info[password]", "pw");
            Map<?, ?> jumper = (Map<?, ?>) ((Map<?, ?>) gson.fromJson(joined, Map.class).get("data")).get("jumper");
            // `jIds[0]` names the single recipient of each new thread.
            asAnn("POST /v1/messages", "jIds[0]", (String) jumper.get("id"), "message", "Welcome aboard " + i);
        }
        // With eleven threads, the first page holds ten and the oldest thread is left out.
        openMessages(10);
        assertEquals(10, dataRows(threads));
        assertTrue(rowText(threads, 0).contains("Welcome aboard 8"));
        // -1 means the oldest thread has not been loaded yet.
        assertEquals(-1, rowWith(threads, "Got them, thanks."));

        // Reaching the end of the list asks for the next page and adds a loading row.
        TestBackend.scrollToEnd(threads);
        // a long press on the loading row, while the page is on its way, removes nothing
        SocialScreens.loadingRow(threads).performLongClick();
        // Answers yes to the dialog the long press raised, to show that even a confirmed removal
        // on that row deletes nothing.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRows(threads, 11);

        assertEquals(11, dataRows(threads));
        // The appended thread lands at index 10, after the ten from the first page.
        assertTrue(rowText(threads, 10).contains("Got them, thanks."));
    }

    @Test
    public void longPressAndYesDeletesTheThreadNoKeepsIt() {
        openMessages(3);

        rowView(threads, 2).performLongClick();
        AlertDialog confirm = latestDialog();
        assertEquals("Do you want to remove this conversation?", shadowOf(confirm).getMessage().toString());
        // The negative button keeps the thread, so the count stays at three.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(3, dataRows(threads));

        rowView(threads, 2).performLongClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the yes answer queued, so the row is gone before counting.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, dataRows(threads));
        assertEquals(-1, rowWith(threads, "Cara Singh"));
        // The server is polled because its deletion may finish after the list has already changed.
        TestBackend.waitUntil("the thread gone on the server", () -> !asAnn("GET /v1/messages").contains("Got them, thanks."));
        // The other threads survive, so the delete removed only the chosen thread.
        assertTrue(asAnn("GET /v1/messages").contains("Also, the launch keys are in the office."));
    }

    @Test
    public void threadOpensItsConversationOldestFirstWithOwnMessagesOnTheRight() {
        openMessages(3);
        MessageDetailsActivity conversation = openThread("Also, the launch keys are in the office.", 4);

        assertEquals("Ben Ortiz", ((TextView) conversation.findViewById(R.id.messageDetailsRecipientTextView)).getText().toString());
        ListView list = list(conversation);
        assertEquals(4, dataRows(list));
        assertTrue(rowText(list, 0).contains("Can you cover the Thursday session?"));
        // Row 1 is the logged-in member's own reply, shown with her name first.
        assertTrue(rowText(list, 1).startsWith("Ann Lee|Yes, no problem."));
        assertTrue(rowText(list, 3).contains("Also, the launch keys are in the office."));
        // Masking keeps only the horizontal part of the gravity, so any vertical setting cannot
        // affect the check. Others' messages sit left and the member's own sit right.
        assertEquals(Gravity.LEFT, ((LinearLayout) rowView(list, 0)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, ((LinearLayout) rowView(list, 1)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void headerLoadsEarlierMessagesUntilNoneAreLeft() {
        // Thread t1 starts with four messages, so eight replies make twelve. The first page shows
        // the last ten, which start at the third oldest message.
        for (int i = 1; i <= 8; i++) {
            asAnn("POST /v1/messages/reply", "id", "t1", "message", "Note " + i);
        }
        openMessages(3);
        MessageDetailsActivity conversation = openThread("Note 8", 10);
        final ListView list = list(conversation);
        assertEquals(10, dataRows(list));
        assertTrue(rowText(list, 0).contains("Thanks! The plan is on the board."));

        // Position 0 of a list's adapter is its header view while a header is present.
        final View header = list.getAdapter().getView(0, null, list);
        assertEquals("View previous messages", ((TextView) header.findViewById(R.id.messageDetailsPreviousMessageTextView)).getText().toString());
        header.performClick();
        // The tap loads the two earliest messages: 10 + 2 = 12 rows, with the thread's first
        // message now at the top.
        waitForRows(list, 12);

        assertTrue(rowText(list, 0).contains("Can you cover the Thursday session?"));
        assertTrue(rowText(list, 11).contains("Note 8"));

        header.performClick();
        // A second tap, with nothing older left, removes the header instead of adding rows.
        TestBackend.waitUntil("the header removed", () -> list.getHeaderViewsCount() == 0);
        assertEquals(12, dataRows(list));
    }

    @Test
    public void theHeaderLoadsEarlierMessagesOnATapAfterAFailedOne() {
        for (int i = 1; i <= 8; i++) {
            asAnn("POST /v1/messages/reply", "id", "t1", "message", "Note " + i);
        }
        openMessages(3);
        final ListView list = list(openThread("Note 8", 10));
        final View header = list.getAdapter().getView(0, null, list);
        final View label = header.findViewById(R.id.messageDetailsPreviousMessageTextView);

        // With no network, the tap hides the label while the request runs. The label shows again
        // once the request fails, and no rows are added.
        TestBackend.withNoNetwork(() -> {
            header.performClick();
            assertEquals(View.GONE, label.getVisibility());
            TestBackend.waitUntil("the failed request", () -> label.getVisibility() == View.VISIBLE);
        });
        assertEquals(10, dataRows(list));

        // The same header works again after the failure and loads the two earlier messages.
        header.performClick();
        waitForRows(list, 12);
        assertTrue(rowText(list, 0).contains("Can you cover the Thursday session?"));
    }

    @Test
    public void replyIsAddedAtTheEndAnEmptyOneIsNotSent() {
        openMessages(3);
        MessageDetailsActivity conversation = openThread("Got them, thanks.", 3);
        final ListView list = list(conversation);
        EditText reply = (EditText) conversation.findViewById(R.id.quickComposerEditText);
        View send = conversation.findViewById(R.id.quickComposerSendButton);

        // An empty reply is not sent: after idling, the count is still three.
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, dataRows(list));

        reply.setText("Anytime.");
        send.performClick();
        // The field is cleared as soon as send is tapped, before the reply is confirmed.
        assertEquals("", reply.getText().toString());
        // a long press on the sending row, while the reply is on its way, removes nothing
        list.getAdapter().getView(list.getCount() - 1, null, list).performLongClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRows(list, 4);
        assertEquals(4, dataRows(list));

        assertTrue(rowText(list, 3), rowText(list, 3).startsWith("Ann Lee|Anytime."));
        // The new reply is the member's own, so it is placed right like her other messages.
        assertEquals(Gravity.RIGHT, ((LinearLayout) rowView(list, 3)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The reply is stored in thread t2 on the server, not only shown locally.
        assertTrue(asAnn("GET /v1/messages/t2").contains("Anytime."));
    }

    @Test
    public void longPressAndYesDeletesAMessage() {
        openMessages(3);
        MessageDetailsActivity conversation = openThread("Also, the launch keys are in the office.", 4);
        ListView list = list(conversation);

        // Row 1 is the member's own reply in thread t1.
        rowView(list, 1).performLongClick();
        AlertDialog confirm = latestDialog();
        assertEquals("Do you want to remove this message?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, dataRows(list));
        assertEquals(-1, rowWith(list, "Yes, no problem."));
        TestBackend.waitUntil("the message gone on the server", () -> !asAnn("GET /v1/messages/t1").contains("Yes, no problem."));
        // The message after it is kept, so only the chosen message was deleted.
        assertTrue(asAnn("GET /v1/messages/t1").contains("Thanks! The plan is on the board."));
    }

    @Test
    public void aConversationShowsItsTimesOnA24HourClock() {
        Locale locale = Locale.getDefault();
        // The default locale is switched to UK for this test and restored in `finally`, so later
        // tests see the original locale.
        Locale.setDefault(Locale.UK);
        try {
            openMessages(3);
            ListView list = list(openThread("Got them, thanks.", 3));
            // Captures HH:MM from each "created" field in the server's JSON for thread t2. For
            // example, "… 14:05:33" yields "14:05".
            Matcher created = Pattern.compile("\"created\":\"[-0-9]+ (\\d\\d:\\d\\d):\\d\\d").matcher(asAnn("GET /v1/messages/t2"));
            for (int row = 0; row < 3; row++) {
                assertTrue(created.find());
                // Each `find` moves to the next created time. The conversation must show that time
                // after a comma, such as ", 14:05", in 24-hour form.
                assertTrue(rowText(list, row) + " at " + created.group(1), rowWith(list, ", " + created.group(1)) >= 0);
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
