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
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.InitialActivity;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test support for the messages, notifications, requests and updates screens: Ann logged in, a
 * screen opened from the Flow's left menu, the texts its list rows show, and calls to the
 * replacement server to add data or read back its state.
 */
final class SocialScreens {

    private SocialScreens() {
    }

    /** Resets the server and logs Ann in through the GroupJump log-in screen. */
    static void logInAnn() {
        TestBackend.start();
        TestBackend.logInGroupJump("ann.lee@example.com", "ann-secret");
    }

    /** Starts the launcher, which opens the Flow, and taps the given row of its left menu. */
    static <T extends Activity> T openFromFlowMenu(int menuRowId) {
        // setup() takes the launcher through its start-up, and TestBackend.next returns the
        // activity it started.
        Activity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        Activity flow = TestBackend.next(initial);
        flow.findViewById(menuRowId).performClick();
        return TestBackend.next(flow);
    }

    static ListView pullList(Activity activity, int pullToRefreshListId) {
        return ((PullToRefreshListView) activity.findViewById(pullToRefreshListId)).getRefreshableView();
    }

    /** The list's loading row: the last but one (the pull list's own frame comes last). */
    static View loadingRow(ListView list) {
        return list.getAdapter().getView(list.getCount() - 2, null, list);
    }

    /**
     * With no network (the app pointed at a closed port), pulls the list, then scrolls it to its
     * end, and waits for the pull's spinner and then the loading row to go.
     */
    static void pullAndScrollToEndWithNoNetwork(final PullToRefreshListView pull) {
        TestBackend.withNoNetwork(() -> {
            TestBackend.pullDown(pull);
            assertTrue(pull.isRefreshing());
            TestBackend.waitUntil("the failed pull", () -> !pull.isRefreshing());

            // The loading row is read before scrolling, so the same view is checked before and
            // after the failed load.
            final View loading = loadingRow(pull.getRefreshableView());
            TestBackend.scrollToEnd(pull.getRefreshableView());
            assertEquals(View.VISIBLE, loading.getVisibility());
            TestBackend.waitUntil("the failed load", () -> loading.getVisibility() == View.GONE);
        });
    }

    /** Data rows of the list (headers and footers left out). */
    static int dataRows(ListView list) {
        // A list with no adapter counts as zero rows, so it can be polled before its first load.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static void waitForRows(final ListView list, final int rows) {
        // Having more rows than asked for also passes; idling the main looper runs the tasks the
        // load posted before any row is read.
        TestBackend.waitUntil(rows + " rows", () -> dataRows(list) >= rows);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a data row shows, joined with "|". */
    static String rowText(ListView list, int row) {
        // Row is a data index; adding the header count makes row 0 the first data row.
        return JumpsiteScreens.texts(list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list));
    }

    /** The data row showing the given text, or -1. */
    static int rowWith(ListView list, String text) {
        // The first row whose texts contain the text wins, and a partial match counts.
        for (int row = 0; row < dataRows(list); row++) {
            if (rowText(list, row).contains(text)) {
                return row;
            }
        }
        return -1;
    }

    /** The row's view on screen, scrolled to if needed. */
    static View rowView(final ListView list, int row) {
        final int position = row + list.getHeaderViewsCount();
        // getChildAt indexes only on-screen children. For example, position 12 with position 9
        // first on screen is child 3, so the row is scrolled into view first.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            TestBackend.waitUntil("row " + row + " on screen", () -> position >= list.getFirstVisiblePosition()
                    && position <= list.getLastVisiblePosition());
        }
        View view = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + row + " on screen", view);
        return view;
    }

    static void tapRow(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(rowView(list, row), position, list.getItemIdAtPosition(position));
    }

    static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog", dialog);
        return dialog;
    }

    /** Taps the item with the given label in the latest list dialog. */
    static void chooseInDialog(String label) {
        AlertDialog dialog = latestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each item's String.valueOf form must equal the label exactly.
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(items).performItemClick(i);
                // Idling runs the click's handling before the caller checks its effect.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No " + label + " in the dialog");
    }

    /**
     * Calls the replacement server as Ann (her token from the app's session) and returns the body;
     * path is like "GET /v1/messages/t1", params are name, value pairs.
     */
    static String asAnn(String request, String... params) {
        // The token pair always comes first. For example, ("status", "accepted") becomes
        // ["access_token", token, "status", "accepted"], and no params gives the token pair alone.
        String[] withToken = new String[params.length + 2];
        withToken[0] = "access_token";
        withToken[1] = AppNetworkManager.sharedInstance.getAccessToken();
        System.arraycopy(params, 0, withToken, 2, params.length);
        return TestBackend.call(request, withToken);
    }
}
