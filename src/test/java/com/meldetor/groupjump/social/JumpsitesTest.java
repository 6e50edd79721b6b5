/*
 * Exercises the jumpsite screens: the member's jumpsite list, a jumpsite's feed with
 * pull-to-refresh and older posts, the jumpsite's menu, and Explore with its search and join. Each
 * test resets the server and logs a member in through JumpsiteScreens.openJumpsites, drives views
 * through the JumpsiteScreens and SocialScreens helpers, and waits on asynchronous loads with
 * TestBackend.waitUntil. Server state is changed or read through the app's own AppNetworkManager
 * requests wrapped by server(). This lets a post land as if from elsewhere without touching the
 * screens.
 */
package com.meldetor.groupjump.social;

import static com.meldetor.TestBackend.pullDown;
import static com.meldetor.groupjump.social.JumpsiteScreens.chooseInMenu;
import static com.meldetor.groupjump.social.SocialScreens.dataRows;
import static com.meldetor.groupjump.social.JumpsiteScreens.feedList;
import static com.meldetor.groupjump.social.JumpsiteScreens.menuItems;
import static com.meldetor.groupjump.social.JumpsiteScreens.openFeed;
import static com.meldetor.groupjump.social.JumpsiteScreens.openJumpsites;
import static com.meldetor.groupjump.social.JumpsiteScreens.rowOnScreen;
import static com.meldetor.groupjump.social.JumpsiteScreens.rows;
import static com.meldetor.groupjump.social.JumpsiteScreens.server;
import static com.meldetor.groupjump.social.JumpsiteScreens.tapRow;
import static com.meldetor.groupjump.social.JumpsiteScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs: Jumpsites lists the member's jumpsites; a jumpsite opens its feed; the jumpsite's menu
 * (post, members, details).
 */
@RunWith(RobolectricTestRunner.class)
public class JumpsitesTest {

    private static final AppNetworkManager APP = AppNetworkManager.sharedInstance;

    /** Ann posts to Blue Cove Crew through the server, as if from elsewhere. */
    private static void annPosts(String message) {
        // Posts to the jumpsite with id js1, the one the Post item addresses in the menu test.
        // server() returns names, but the answer is ignored here because only the post matters.
        server(done -> APP.sendPost(done, message, new ArrayList<>(Arrays.asList("js1")), new ArrayList<String>()));
    }

    @Test
    public void jumpsitesListsTheMembersJumpsitesFromAToZ() {
        // Cara belongs to four jumpsites; the server lists them in another order
        GroupsActivity jumpsites = openJumpsites("cara.singh@example.com", "cara-secret");

        assertEquals(Arrays.asList("Blue Cove Crew", "Blue Cove Notices", "Blue Cove Regatta", "Harbour Photo Walks"),
                rows(jumpsites.getListView()));
    }

    @Test
    public void theFirstJumpsiteRowIsShadedWithTheListColour() {
        GroupsActivity jumpsites = openJumpsites("cara.singh@example.com", "cara-secret");

        View first = rowOnScreen(jumpsites.getListView(), "Blue Cove Crew");
        // The first row's background must equal the colour resource, not merely be a
        // ColorDrawable.
        assertEquals(jumpsites.getResources().getColor(R.color.abs__bright_foreground_inverse_holo_light),
                ((ColorDrawable) first.getBackground()).getColor());
    }

    @Test
    public void aJumpsiteOpensItsFeedWithCoverHeaderPullToRefreshAndOlderPosts() {
        GroupsActivity jumpsites = openJumpsites("ann.lee@example.com", "ann-secret");
        annPosts("Boathouse open late on Friday.");
        annPosts("New oars have arrived.");

        // Both posts went to js1, so this feed still shows only its three seeded posts, newest
        // first.
        GroupFeedsActivity feed = openFeed(jumpsites, "Blue Cove Notices");
        assertEquals("Blue Cove Notices", ((TextView) feed.findViewById(R.id.userFullName)).getText().toString());
        assertEquals(3, rows(feedList(feed)).size());
        assertTrue(rows(feedList(feed)).get(0).contains("Clubhouse closed on Monday for maintenance."));

        // The launcher is started again on top of the stored session to reach the list and open a
        // second feed.
        GroupFeedsActivity crew = openFeed(JumpsiteScreens.reopenJumpsites(), "Blue Cove Crew");
        final ListView posts = feedList(crew);
        List<String> firstPage = rows(posts);
        // Ten rows show: the two new posts plus eight seeded ones. The oldest seeded post, about
        // membership fees, is not on this first page.
        assertEquals(10, firstPage.size());
        assertTrue(firstPage.get(0).contains("New oars have arrived."));
        assertFalse(String.join("\n", firstPage).contains("membership fees"));

        annPosts("Regatta briefing at 7pm.");
        pullDown((PullToRefreshListView) crew.findViewById(R.id.groupFeedsListView));
        // rows(posts, 1) builds only the first data row, which the refresh must fill with the
        // third post.
        TestBackend.waitUntil("the refreshed feed", () -> rows(posts, 1).get(0).contains("Regatta briefing at 7pm."));

        // the end of the list asks for the older posts
        posts.setSelection(posts.getCount() - 2);
        // Selecting near the end asks for older posts. Twelve rows are the three posts added here
        // plus the nine seeded ones, and the last two are the oldest.
        TestBackend.waitUntil("the older posts", () -> dataRows(posts) == 12);
        assertTrue(rows(posts).get(10).contains("Welcome to our new members!"));
        assertTrue(rows(posts).get(11).contains("Reminder: membership fees are due at the end of the month."));
    }

    @Test
    public void withNoNetworkAPullAndTheLoadOfOlderPostsStopTheirSpinners() {
        GroupFeedsActivity crew = openFeed(openJumpsites("ann.lee@example.com", "ann-secret"), "Blue Cove Crew");
        SocialScreens.pullAndScrollToEndWithNoNetwork((PullToRefreshListView) crew.findViewById(R.id.groupFeedsListView));
        // Nine is the whole seeded feed, so the failed pull and the failed load of older posts
        // left the rows unchanged.
        assertEquals(9, dataRows(feedList(crew)));
    }

    @Test
    public void theMenuPostsToTheJumpsiteAndShowsItsMembersAndDetails() {
        GroupFeedsActivity feed = openFeed(openJumpsites("ann.lee@example.com", "ann-secret"), "Blue Cove Crew");
        assertEquals(Arrays.asList("Post", "Manage Members", "View Details"), menuItems(feed));

        final PostComposerActivity composer = chooseInMenu(feed, "Post");
        assertEquals("js1", composer.getIntent().getStringExtra("recipientId"));
        // The recipient's avatar is the view tagged "0" in the recipients layout. That layout is
        // not clickable, so the recipient stays fixed to the jumpsite.
        final ImageView recipient = (ImageView) composer.findViewById(R.id.composerRecipientsLayout).findViewWithTag("0");
        TestBackend.waitUntil("the jumpsite's avatar as the recipient", () -> recipient.getDrawable() != null);
        assertFalse(composer.findViewById(R.id.composerRecipientsLayout).isClickable());

        GroupMemberManagementFragmentActivity members = chooseInMenu(feed, "Manage Members");
        assertEquals("js1", members.getIntent().getStringExtra("groupId"));
        // This member may manage the jumpsite, which the screen receives through the
        // canManageGroup extra.
        assertTrue(members.getIntent().getBooleanExtra("canManageGroup", false));

        GroupDetailsManagementFragmentActivity details = chooseInMenu(feed, "View Details");
        // texts joins the visible, trimmed texts of the name field's parent container with "|".
        assertEquals("Blue Cove Crew|crew|private|Training plans and crew news.",
                texts((View) details.findViewById(R.id.jumpsiteDetailsManagementName).getParent()));
    }

    /**
     * Opens Explore from the header button and waits until it shows at least one data row.
     */
    private static PublicGroupsActivity explore(GroupsActivity jumpsites) {
        jumpsites.findViewById(R.id.groupsActionBar).findViewById(R.id.headerViewActionBarMenu1).performClick();
        final PublicGroupsActivity explore = TestBackend.next(jumpsites);
        TestBackend.waitUntil("the public jumpsites", () -> dataRows(publicList(explore)) > 0);
        return explore;
    }

    private static ListView publicList(PublicGroupsActivity explore) {
        return ((PullToRefreshListView) explore.findViewById(R.id.publicJumpsitesListView)).getRefreshableView();
    }

    private static void search(PublicGroupsActivity explore, String query) {
        ((EditText) explore.findViewById(R.id.publicJumpsitesSearchEditText)).setText(query);
        explore.findViewById(R.id.publicJumpsitesSearchButton).performClick();
    }

    @Test
    public void exploreListsThePublicJumpsitesTheSearchFiltersThemAndARowShowsItsDetails() {
        PublicGroupsActivity explore = explore(openJumpsites("ann.lee@example.com", "ann-secret"));
        ListView list = publicList(explore);
        // Only public jumpsites the member has not joined are listed, each row with its Join
        // button text.
        assertEquals(Arrays.asList("Blue Cove Regatta|Join", "Harbour Photo Walks|Join"), rows(list));

        // The search matches regardless of case, since "HARBOUR" finds the row. "rowing" matches
        // none. Clearing empties the field and restores the full list.
        search(explore, "HARBOUR");
        assertEquals(Arrays.asList("Harbour Photo Walks|Join"), rows(list));
        search(explore, "rowing");
        assertEquals(0, dataRows(list));
        explore.findViewById(R.id.publicJumpsitesClearImageView).performClick();
        assertEquals("", ((EditText) explore.findViewById(R.id.publicJumpsitesSearchEditText)).getText().toString());
        assertEquals(Arrays.asList("Blue Cove Regatta|Join", "Harbour Photo Walks|Join"), rows(list));

        tapRow(list, "Harbour Photo Walks");
        GroupDetailsManagementFragmentActivity details = TestBackend.next(explore);
        assertEquals("Harbour Photo Walks|photowalks|public|Weekend photo walks around the harbour.",
                texts((View) details.findViewById(R.id.jumpsiteDetailsManagementName).getParent()));
    }

    @Test
    public void joinTakesAJumpsiteOutOfExploreAndIntoTheMembersJumpsites() {
        PublicGroupsActivity explore = explore(openJumpsites("ann.lee@example.com", "ann-secret"));
        ListView list = publicList(explore);
        // Join removes the row at once, and a later search no longer finds it, before the server
        // is checked.
        rowOnScreen(list, "Harbour Photo Walks").findViewById(R.id.publicJumpsitesJoinButton).performClick();
        assertEquals(Arrays.asList("Blue Cove Regatta|Join"), rows(list));
        search(explore, "Harbour");
        assertEquals(0, dataRows(list));

        // The server is polled through the app's own groups request. The reopened list then shows
        // the joined jumpsite sorted in among the member's others.
        TestBackend.waitUntil("the member joined", () -> server(APP::getGroupsList).contains("Harbour Photo Walks"));
        assertEquals(Arrays.asList("Blue Cove Crew", "Blue Cove Notices", "Harbour Photo Walks"),
                rows(JumpsiteScreens.reopenJumpsites().getListView()));
    }
}
