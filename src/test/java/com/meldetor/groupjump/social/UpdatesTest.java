/*
 * Exercises the updates screen: listing, paging, failed loads, the per-row action dialog, likes,
 * likers and deleting. setUp only logs in, so a test can first post updates through the server and
 * then open the screen from the flow menu, waiting for a given number of rows. Row actions go
 * through a button on each row that opens a list dialog; the tests read its labels in order,
 * choose one, and poll the server until the change is stored. Five updates are seeded for the
 * member and the first load shows at most ten, so six extra posts push the oldest seeded update
 * onto a second page.
 */
package com.meldetor.groupjump.social;

import static com.meldetor.groupjump.social.SocialScreens.asAnn;
import static com.meldetor.groupjump.social.SocialScreens.chooseInDialog;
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs: Updates lists and acts on updates. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    /**
     * Set by openUpdates rather than setUp, so it refers to the screen of the current test only.
     */
    private UpdatesActivity updates;
    private ListView list;

    @Before
    public void setUp() {
        // Only the log-in happens here, which lets tests add server data before the screen loads
        // its first page.
        SocialScreens.logInAnn();
    }

    private void openUpdates(int rows) {
        updates = SocialScreens.openFromFlowMenu(R.id.flowMenuUpdatesLayout);
        list = pullList(updates, R.id.updatesListView);
        // Waits for at least this many rows; the tests then check the exact count themselves.
        waitForRows(list, rows);
    }

    /** Taps the action button of the row showing the text; a list dialog of actions opens. */
    private List<String> actionsOf(String text) {
        // The row is found by its text rather than its index, and rowView scrolls it on screen
        // first, because only a row that is on screen has a view with a button to click.
        rowView(list, rowWith(list, text)).findViewById(R.id.rowUpdateActionButton).performClick();
        AlertDialog dialog = latestDialog();
        List<String> labels = new ArrayList<String>();
        // Labels are collected in the adapter's order, so comparing with a fixed list checks both
        // which actions are offered and their order.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            labels.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
        }
        return labels;
    }

    /** Whether the server has Ann among the likers of the update. */
    private static boolean likedByAnn(String updateId) {
        // Parses the whole updates response as generic maps: data.update is a list of updates,
        // each with an id and a like map.
        Map<?, ?> data = (Map<?, ?>) new Gson().fromJson(asAnn("GET /v1/updates"), Map.class).get("data");
        for (Object update : (List<?>) data.get("update")) {
            if (updateId.equals(((Map<?, ?>) update).get("id"))) {
                // The key "you" in the like map marks the requesting member as a liker; an id that
                // is not found throws instead of reading as not liked.
                return ((Map<?, ?>) ((Map<?, ?>) update).get("like")).containsKey("you");
            }
        }
        throw new AssertionError("No update " + updateId);
    }

    @Test
    public void listsOwnAndContactsUpdatesNewestFirstAndPostOpensTheComposer() {
        openUpdates(5);

        assertEquals(5, dataRows(list));
        // The row text is also the failure message, so a mismatch shows what the row actually
        // reads.
        assertTrue(rowText(list, 0), rowText(list, 0).startsWith("Ann Lee|Back on the water after a week off.|50 minutes ago"));
        assertTrue(rowText(list, 1).startsWith("Ben Ortiz|New club kit has arrived."));
        assertTrue(rowText(list, 2).startsWith("Cara Singh|Running a recovery clinic on Thursday."));
        assertTrue(rowText(list, 4).startsWith("Ben Ortiz|Thanks to everyone who helped at the open day."));
        assertEquals(-1, rowWith(list, "Printing a new batch of harbour photos."));

        TextView post = (TextView) updates.findViewById(R.id.updatesActionBar).findViewById(R.id.headerViewActionBarMenu1);
        assertEquals("Post", post.getText().toString());
        post.performClick();
        // Robolectric records the started intent without running the composer, so only its target
        // class is checked.
        assertEquals(UpdateComposerActivity.class.getName(),
                shadowOf(updates).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndAppendsOlderUpdates() {
        // Six posts plus the five seeded updates make eleven, one more than the first load shows,
        // so "Training log 6" is on top and the oldest seeded update is left for the next page.
        for (int i = 1; i <= 6; i++) {
            asAnn("POST /v1/updates", "message", "Training log " + i);
        }
        openUpdates(10);
        assertEquals(10, dataRows(list));
        assertTrue(rowText(list, 0).contains("Training log 6"));

        TestBackend.scrollToEnd(list);
        // Scrolling to the end asks for older updates; the single one left arrives as row 10.
        waitForRows(list, 11);

        assertEquals(11, dataRows(list));
        assertTrue(rowText(list, 10).startsWith("Ben Ortiz|Thanks to everyone who helped at the open day."));
    }

    @Test
    public void withNoNetworkAPullAndTheLoadOfOlderUpdatesStopTheirSpinners() {
        // Five posts make ten updates, a full first load, so scrolling to the end still asks for
        // an older page, and that request fails with no network.
        for (int i = 1; i <= 5; i++) {
            asAnn("POST /v1/updates", "message", "Training log " + i);
        }
        openUpdates(10);
        SocialScreens.pullAndScrollToEndWithNoNetwork((PullToRefreshListView) updates.findViewById(R.id.updatesListView));
        // After both failed loads, the ten rows already shown stay.
        assertEquals(10, dataRows(list));
    }

    @Test
    public void likeThenUnlikeAContactsUpdateWhichOffersNoDelete() {
        openUpdates(5);

        // A contact's update offers no Delete; "u2" is the server's id for this update.
        assertEquals(Arrays.asList("Like", "View Likes"), actionsOf("New club kit has arrived."));
        chooseInDialog("Like");
        TestBackend.waitUntil("the like on the server", () -> likedByAnn("u2"));

        assertEquals(Arrays.asList("Unlike", "View Likes"), actionsOf("New club kit has arrived."));
        chooseInDialog("Unlike");
        TestBackend.waitUntil("the like gone on the server", () -> !likedByAnn("u2"));
        // After the unlike, the first action reads Like again.
        assertEquals("Like", actionsOf("New club kit has arrived.").get(0));
    }

    @Test
    public void viewLikesListsTheLikers() {
        openUpdates(5);

        actionsOf("Back on the water after a week off.");
        chooseInDialog("View Likes");
        // next returns the activity that the updates screen started for View Likes.
        LikersActivity likers = TestBackend.next(updates);

        ListView names = likers.getListView();
        assertEquals(1, names.getAdapter().getCount());
        assertTrue(rowText(names, 0).contains("Ben Ortiz"));
    }

    @Test
    public void deleteRemovesOwnUpdateAfterConfirmation() {
        openUpdates(5);

        // An update the member wrote adds Delete as a third action.
        assertEquals(Arrays.asList("Like", "View Likes", "Delete"), actionsOf("Looking for a pair partner for the head race."));
        chooseInDialog("Delete");
        AlertDialog confirm = latestDialog();
        assertEquals("Do you want to remove this update?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirm button queued, so the list has changed
        // before it is counted.
        shadowOf(Looper.getMainLooper()).idle();

        // The row goes from the list at once, from five rows to four, before the server confirms.
        assertEquals(4, dataRows(list));
        assertEquals(-1, rowWith(list, "Looking for a pair partner for the head race."));
        TestBackend.waitUntil("the update gone on the server", () -> !asAnn("GET /v1/updates").contains("pair partner"));
        // Only the chosen update is removed; another update by the same member stays on the
        // server.
        assertTrue(asAnn("GET /v1/updates").contains("Back on the water after a week off."));
    }
}
