package com.meldetor.groupjump.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.InitialActivity;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ReplacementServer;

/**
 * Test support for the jumpsite screens: a member logged in and Jumpsites opened from the Flow's
 * left menu, the texts list rows show, the jumpsite's "Menu", quick actions, and the server's
 * state read back through the app's own requests.
 */
final class JumpsiteScreens {

    /** The replacement server, reset to its seed by openJumpsites. */
    static ReplacementServer backend;

    private JumpsiteScreens() {
    }

    /** Resets the server, logs the member in and opens Jumpsites from the Flow's left menu. */
    static GroupsActivity openJumpsites(String email, String password) {
        // Resets the server to its seed, so any setup a test needs must come after this call.
        backend = TestBackend.start();
        TestBackend.logInGroupJump(email, password);
        return reopenJumpsites();
    }

    /** Starts the launcher again (the session is stored) and taps Jumpsites in the Flow's menu. */
    static GroupsActivity reopenJumpsites() {
        // The launcher finds the stored session and goes to the Flow.
        Activity flow = TestBackend.next(Robolectric.buildActivity(InitialActivity.class).setup().get());
        flow.findViewById(R.id.flowMenuJumpsitesLayout).performClick();
        final GroupsActivity jumpsites = TestBackend.next(flow);
        // Waits for the adapter only; its rows may still be loading.
        TestBackend.waitUntil("the member's jumpsites", () -> jumpsites.getListAdapter() != null);
        return jumpsites;
    }

    /** Taps the jumpsite with the given name and waits for the first page of its feed. */
    static GroupFeedsActivity openFeed(GroupsActivity jumpsites, String name) {
        tapRow(jumpsites.getListView(), name);
        final GroupFeedsActivity feed = TestBackend.next(jumpsites);
        final ListView posts = feedList(feed);
        // The first page is in once the adapter is set and the initial loading indicator is no
        // longer visible.
        TestBackend.waitUntil("the jumpsite's feed", () -> posts.getAdapter() != null
                && feed.findViewById(R.id.groupFeedsInitialLoadingIndicator).getVisibility() != View.VISIBLE);
        return feed;
    }

    static ListView feedList(GroupFeedsActivity feed) {
        // The inner ListView; the row helpers and setSelection work on it, not on the
        // pull-to-refresh wrapper.
        return ((PullToRefreshListView) feed.findViewById(R.id.groupFeedsListView)).getRefreshableView();
    }

    /** Taps the jumpsite's "Menu" and returns the labels of its items. */
    static List<String> menuItems(GroupFeedsActivity feed) {
        feed.findViewById(R.id.groupFeedsActionBar).findViewById(R.id.headerViewActionBarMenu1).performClick();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Labels are the items' toString; a null item reads "null".
            labels.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return labels;
    }

    /** Chooses the item of the jumpsite's "Menu" and returns the screen it opens. */
    static <T extends Activity> T chooseInMenu(GroupFeedsActivity feed, String item) {
        int position = menuItems(feed).indexOf(item);
        assertTrue("No " + item + " in the menu", position >= 0);
        // Taps by position in the dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(position);
        return TestBackend.next(feed);
    }

    /** The visible texts of each data row of the list, trimmed and joined by "|". */
    static List<String> rows(ListView list) {
        return rows(list, SocialScreens.dataRows(list));
    }

    /** The texts of the first rows of the list. */
    static List<String> rows(ListView list, int count) {
        List<String> rows = new ArrayList<>();
        // Rows are built from the adapter after the header rows, so rows off screen count too;
        // count is capped at the number of data rows.
        for (int row = 0; row < Math.min(count, SocialScreens.dataRows(list)); row++) {
            rows.add(texts(list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list)));
        }
        return rows;
    }

    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        // Drops the trailing "|", as in "Harbour Photo Walks|Join"; a view with no text gives "".
        return texts.length() == 0 ? "" : texts.substring(0, texts.length() - 1);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Blank texts are skipped; the order is depth-first, each parent before its children.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.append(((TextView) view).getText().toString().trim()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The row on screen that shows the given text. */
    static View rowOnScreen(ListView list, String text) {
        // Lets the list lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows on screen are searched, with header rows skipped by their absolute
            // position; the first row containing the text wins.
            if (list.getFirstVisiblePosition() + i >= list.getHeaderViewsCount() && texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row showing " + text + " on screen");
    }

    /** Taps the row that shows the given text: the row's own click handler, else the list's. */
    static void tapRow(ListView list, String text) {
        View row = rowOnScreen(list, text);
        // A row with its own listener takes the tap, and the list's item click never fires for it.
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        // Runs the work the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The quick action popup on screen, or null. */
    static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only a popup still showing counts; a dismissed one gives null.
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** Taps the item of the quick action popup on screen. */
    static void chooseQuickAction(String title) {
        assertNotNull("a quick action popup", popup());
        // Each child of the content view is one action, matched on its full text.
        ViewGroup items = (ViewGroup) popup().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).equals(title)) {
                items.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No " + title + " in the quick actions");
    }

    /** Answers the confirmation on screen, which must ask the given title, with "Yes" or "No". */
    static void confirm(String title, boolean yes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a confirmation", dialog);
        // Compares the title, not the message; a null title reads "null".
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the server through the app's own request (logged in as the member) and returns the
     * names of the jumpers or jumpsites it answers with.
     */
    static List<String> server(Consumer<URLRequestCallback> request) {
        // Any answer that is not a List gives no names.
        Object answer = TestBackend.answer(request);
        List<String> names = new ArrayList<>();
        if (answer instanceof List) {
            for (Object item : (List<?>) answer) {
                // Items that are not a Jumper are cast to Group; any other type throws
                // ClassCastException.
                names.add(item instanceof Jumper ? ((Jumper) item).getFullName() : ((Group) item).getName());
            }
        }
        return names;
    }
}
