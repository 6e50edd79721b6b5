/*
 * Tests the GroupJump Flow screen against the replacement server, with Ann logged in. setUp logs
 * her in, follows InitialActivity to the Flow and waits until the feed shows the three seeded
 * latest comments with no refresh running. The tests read each row straight from the adapter
 * through rows(). The latestFeeds label switches the list between latest comments and latest
 * posts, and each switch, pull or scroll reloads the list, so waitForRows is the point where a
 * test waits for the network.
 */
package com.meldetor.groupjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.slideout.SlideoutActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Flow of the GroupJump app: Ann's feed of her jumpsites' posts and her contacts' updates. */
@RunWith(RobolectricTestRunner.class)
public class FlowSlidingActivityTest {

    /**
     * The seeded latest-comments stream in the order shown; setUp waits for exactly these rows.
     */
    private static final List<String> LATEST_COMMENTS = Arrays.asList(
            "Tuesday session moves to 6:30am, meet at the boathouse.",
            "Who's in for the Sunday long row?",
            "Annual general meeting on the 14th at 7pm.");

    private FlowSlidingActivity flow;
    private PullToRefreshListView pullView;
    private ListView list;
    private TextView label;

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.logInGroupJump("ann.lee@example.com", "ann-secret");
        flow = TestBackend.next(Robolectric.buildActivity(InitialActivity.class).setup().get());
        pullView = (PullToRefreshListView) flow.findViewById(R.id.flowFeeds);
        // The inner ListView's adapter counts the header and footer views as rows, which rows()
        // skips.
        list = pullView.getRefreshableView();
        label = (TextView) flow.findViewById(R.id.latestFeeds);
        waitForRows(LATEST_COMMENTS.size());
    }

    /** The message of each row of the feed, as the rows show it. */
    private List<String> rows() {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        // A null adapter gives an empty list, so waitForRows can poll before the list has rows.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView message = (TextView) row.findViewById(R.id.rowGroupPostMessage);
            // Post rows and update rows hold their message in different views; a row with neither
            // would throw here.
            if (message == null) {
                message = (TextView) row.findViewById(R.id.rowUpdateMessage);
            }
            texts.add(message.getText().toString());
        }
        return texts;
    }

    private void waitForRows(final int count) {
        // No refresh may be running as well, so a row count reached before a reload has ended does
        // not count.
        TestBackend.waitUntil(count + " rows", () -> rows().size() == count && !pullView.isRefreshing());
    }

    @Test
    public void showsTheLatestCommentsUnderTheMembersCoverHeader() {
        assertEquals(LATEST_COMMENTS, rows());
        assertEquals("Latest comments", label.getText().toString());
        assertEquals("Ann Lee", ((TextView) flow.findViewById(R.id.userFullName)).getText().toString());
        // getDateInstance() is the default locale's medium style for today, as the header shows
        // it.
        assertEquals(DateFormat.getDateInstance().format(new Date()), ((TextView) flow.findViewById(R.id.dateDisplay)).getText().toString());
        final ImageView cover = (ImageView) flow.findViewById(R.id.coverPhoto);
        final ImageView avatar = (ImageView) flow.findViewById(R.id.userAvatar);
        // The cover and avatar load on other threads, so they are polled.
        TestBackend.waitUntil("the cover and avatar", () -> cover.getDrawable() != null && avatar.getDrawable() != null);
    }

    @Test
    public void theToggleSwitchesBetweenLatestPostsAndLatestComments() {
        label.performClick();

        assertEquals("Latest posts", label.getText().toString());
        // The first page of latest posts is ten rows.
        waitForRows(10);
        assertEquals(Arrays.asList(
                "Tuesday session moves to 6:30am, meet at the boathouse.",
                "Back on the water after a week off.",
                "Erg test results are up on the board. Great effort everyone!",
                "Clubhouse closed on Monday for maintenance.",
                "Stretching routine for after long pieces - ask me if you want a copy.",
                "Boat 3 is back from repair.",
                "New club kit has arrived.",
                "Who's in for the Sunday long row?",
                "Lost: blue water bottle near the slipway.",
                "Running a recovery clinic on Thursday."), rows());

        label.performClick();

        assertEquals("Latest comments", label.getText().toString());
        waitForRows(LATEST_COMMENTS.size());
        assertEquals(LATEST_COMMENTS, rows());
    }

    @Test
    public void pullingRefreshesTheStreamOnScreen() {
        // A new comment on p3, with no callback; after the refresh that post heads the comments
        // stream, which grows from 3 to 4 rows.
        AppNetworkManager.sharedInstance.sendComment(null, "p3", "Yes please, send it over.", new ArrayList<String>());

        // The drag is repeated on each poll until the view reports a refresh in progress.
        TestBackend.waitUntil("the refresh", () -> {
            TestBackend.pullDown(pullView);
            return pullView.isRefreshing();
        });

        waitForRows(4);
        assertEquals("Stretching routine for after long pieces - ask me if you want a copy.", rows().get(0));
    }

    @Test
    public void scrollingToTheEndLoadsOlderItemsOfTheStreamOnScreen() {
        // The latest comments are all there are: the request for older ones brings nothing.
        final View footer = list.getAdapter().getView(list.getAdapter().getCount() - list.getFooterViewsCount(), null, list);
        TestBackend.scrollToEnd(list);
        // The footer shows while the older page is asked for, and goes GONE once the answer
        // arrives.
        assertEquals(View.VISIBLE, footer.getVisibility());
        TestBackend.waitUntil("the older comments", () -> footer.getVisibility() == View.GONE);
        assertEquals(LATEST_COMMENTS, rows());

        label.performClick();
        waitForRows(10);
        TestBackend.scrollToEnd(list);

        // Scrolling the ten posts to the end adds seven older ones: indexes 0 to 9 keep the first
        // page and 10 to 16 are the older page.
        waitForRows(17);
        List<String> rows = rows();
        assertEquals("Running a recovery clinic on Thursday.", rows.get(9));
        assertEquals("Crew photos from the spring regatta.", rows.get(10));
        assertEquals("Thanks to everyone who helped at the open day.", rows.get(16));
    }

    /**
     * With no network a tap on the label fails, and the refresh ends; the next tap turns the label
     * to the latest comments again.
     */
    private static void failASwitchAndSwitchAgain(final TextView label, final PullToRefreshListView pull) {
        // withNoNetwork points the apps at port 1 for the tap and its failed reload, and points
        // them back at the server even if the wait fails.
        TestBackend.withNoNetwork(() -> {
            label.performClick();
            TestBackend.waitUntil("the failed switch", () -> !pull.isRefreshing());
        });
        // This tap is made with the server reachable again, and the label reads Latest comments
        // right after it.
        label.performClick();
        assertEquals("Latest comments", label.getText().toString());
    }

    @Test
    public void aFailedSwitchEndsTheRefreshAndTheToggleWorksAgain() {
        failASwitchAndSwitchAgain(label, pullView);
        // The list then reloads the three latest comments from the server.
        waitForRows(LATEST_COMMENTS.size());
        assertEquals(LATEST_COMMENTS, rows());
    }

    @Test
    public void theOlderFlowScreenAlsoEndsAFailedSwitch() {
        User ann = AppNetworkManager.sharedInstance.getUser();
        // FlowActivity gets the name, avatar and cover from intent extras, taken here from Ann's
        // stored user.
        FlowActivity older = Robolectric.buildActivity(FlowActivity.class, new Intent(flow, FlowActivity.class).putExtra("userFullName", ann.getFullName())
                .putExtra("userAvatar", ann.getAvatar()).putExtra("coverPhoto", ann.getCover())).setup().get();
        final PullToRefreshListView pull = (PullToRefreshListView) older.findViewById(R.id.flowFeeds);
        // The failed switch is tried only once the feed's adapter is set.
        TestBackend.waitUntil("Ann's feed", () -> pull.getRefreshableView().getAdapter() != null);

        failASwitchAndSwitchAgain((TextView) older.findViewById(R.id.latestFeeds), pull);
    }

    @Test
    public void theSlideoutOpensOverTheFlowAndBackClosesIt() {
        // The slide direction is a static flag, set before prepare() and the slideout's setup.
        SlideoutActivity.shouldSlideLeft = true;
        SlideoutActivity.prepare(flow, R.id.flow_view, 100);
        SlideoutActivity slideout = Robolectric.buildActivity(SlideoutActivity.class).setup().get();

        slideout.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Finishing is polled rather than asserted right after the key press.
        TestBackend.waitUntil("the slideout closed", slideout::isFinishing);
    }

    @Test
    public void theLeftAndRightButtonsOpenTheMenuAndTheCardLists() {
        flow.findViewById(R.id.left_button).performClick();

        // The left button shows the menu's settings; the right one hides them and shows the card
        // lists instead.
        assertTrue(flow.findViewById(R.id.flowMenuSettingsLayout).isShown());

        flow.findViewById(R.id.right_button).performClick();

        assertFalse(flow.findViewById(R.id.flowMenuSettingsLayout).isShown());
        assertTrue(flow.findViewById(R.id.cardListContainerViewPager).isShown());
    }
}
