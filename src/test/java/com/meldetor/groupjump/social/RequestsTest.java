/*
 * Drives the requests screen end to end under Robolectric against the test backend. Each test logs
 * in, opens the screen from the flow menu and waits for two rows to load. It then checks the rows,
 * a failed pull-to-refresh, or answering a row through its pop-up. Each answer is checked twice:
 * at once on the list, and on the server by polling its requests, jumpsites and contacts endpoints
 * until the change shows. Row numbers passed to answer count data rows only, so once one request
 * is answered the other moves to row 0.
 */
package com.meldetor.groupjump.social;

import static com.meldetor.groupjump.social.SocialScreens.asAnn;
import static com.meldetor.groupjump.social.SocialScreens.dataRows;
import static com.meldetor.groupjump.social.SocialScreens.pullList;
import static com.meldetor.groupjump.social.SocialScreens.rowText;
import static com.meldetor.groupjump.social.SocialScreens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: Requests lists contact requests and jumpsite invitations; accepting or rejecting one answers it. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * The inner list of the pull-to-refresh widget, set again by setUp for each test; the helpers
     * index it by data row and skip headers.
     */
    private ListView list;

    @Before
    public void setUp() {
        // Logging in starts the backend afresh, so each test begins with the same two pending
        // requests.
        SocialScreens.logInAnn();
        RequestsActivity requests = SocialScreens.openFromFlowMenu(R.id.flowMenuRequestsLayout);
        list = pullList(requests, R.id.requestsListView);
        // The first load is asynchronous; waiting for at least two rows keeps tests from reading
        // or tapping an empty list.
        waitForRows(list, 2);
    }

    /** Taps the row, then the action of the pop-up that opens on it. */
    private void answer(int row, String action) {
        SocialScreens.tapRow(list, row);
        // Robolectric keeps the application's latest pop-up window; the isShowing check makes sure
        // the tap just opened it rather than an old one still being found.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup actions = (ViewGroup) popup.getContentView();
        for (int i = 0; i < actions.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) actions.getChildAt(i);
            // Each pop-up item holds its label as its second child, so actions are matched by text
            // and their order in the pop-up does not matter.
            if (((TextView) item.getChildAt(1)).getText().toString().equals(action)) {
                item.performClick();
                return;
            }
        }
        // A label that is not found fails the test instead of letting the test go on with nothing
        // tapped.
        fail("No " + action + " in the pop-up");
    }

    private static boolean hasRequestFrom(String name) {
        // A plain substring test on the raw response body, so a name matches anywhere in the JSON,
        // a first name included.
        return asAnn("GET /v1/requests").contains(name);
    }

    @Test
    public void listsContactRequestsAndJumpsiteInvitations() {
        assertEquals(2, dataRows(list));
        assertEquals("Dan Wu|sent you a contact request", rowText(list, 0));
        assertEquals("Blue Cove Regatta|sent you a member request", rowText(list, 1));
    }

    @Test
    public void withNoNetworkAPullStopsItsSpinnerAndKeepsTheRequests() {
        // The test keeps only the inner list, so the pull widget is found again through the root
        // of the view tree.
        final PullToRefreshListView pull = (PullToRefreshListView) list.getRootView().findViewById(R.id.requestsListView);
        TestBackend.withNoNetwork(() -> {
            TestBackend.pullDown(pull);
            // The pull is expected to start refreshing at once; the wait then lasts until the
            // failed request ends it.
            assertTrue(pull.isRefreshing());
            TestBackend.waitUntil("the failed pull", () -> !pull.isRefreshing());
        });
        // Checked after the network returns: the failed pull must not have emptied the list.
        assertEquals(2, dataRows(list));
    }

    @Test
    public void acceptOnTheInvitationJoinsThatJumpsiteRejectOnTheContactRequestDropsIt() {
        // Answering row 1 first leaves the contact request at row 0; the row leaves the list
        // before the server has the answer.
        answer(1, "Accept");
        assertEquals(1, dataRows(list));
        assertTrue(rowText(list, 0).startsWith("Dan Wu|"));
        TestBackend.waitUntil("the invitation accepted", () -> asAnn("GET /v1/jumpsites").contains("Blue Cove Regatta"));
        // Accepting the invitation must leave the contact request pending on the server.
        assertTrue(hasRequestFrom("Dan"));

        answer(0, "Reject");
        assertEquals(0, dataRows(list));
        TestBackend.waitUntil("the contact request rejected", () -> !hasRequestFrom("Dan"));
        // A rejected contact request must not appear among the accepted contacts either.
        assertFalse(asAnn("GET /v1/contacts", "status", "accepted").contains("Dan"));
    }

    @Test
    public void rejectOnTheInvitationDropsItAcceptOnTheContactRequestMakesAContact() {
        answer(1, "Reject");
        assertEquals(1, dataRows(list));
        // The invitation must leave the server's requests without the member joining that
        // jumpsite.
        TestBackend.waitUntil("the invitation rejected", () -> !hasRequestFrom("Blue Cove Regatta"));
        assertFalse(asAnn("GET /v1/jumpsites").contains("Blue Cove Regatta"));

        answer(0, "Accept");
        assertEquals(0, dataRows(list));
        TestBackend.waitUntil("the contact request accepted", () -> asAnn("GET /v1/contacts", "status", "accepted").contains("Dan"));
        // After the accept shows up as a contact, the request itself must be gone from the server.
        assertFalse(hasRequestFrom("Dan"));
    }
}
