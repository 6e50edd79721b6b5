/*
 * Robolectric tests of what a member can do from a post row: like, view likers, comment, delete,
 * report as spam and open photos. Rows and comments are found by their message text through the
 * PostRows helpers, which also open an action button's menu, choose an entry, confirm dialogs and
 * read texts from lists. Each test logs in through home(), which leaves controller and home set
 * for later steps, and TestBackend.next follows the screen a tap starts. Lasting changes are
 * checked by building a new HomeActivity with reloaded(), which loads from the server through the
 * cached session.
 */
package com.meldetor.jumpsite;

import static com.meldetor.PostRows.choose;
import static com.meldetor.PostRows.comment;
import static com.meldetor.PostRows.comments;
import static com.meldetor.PostRows.confirm;
import static com.meldetor.PostRows.menu;
import static com.meldetor.PostRows.photoViewer;
import static com.meldetor.PostRows.row;
import static com.meldetor.PostRows.send;
import static com.meldetor.PostRows.shows;
import static com.meldetor.PostRows.tapPhoto;
import static com.meldetor.PostRows.text;
import static com.meldetor.PostRows.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.meldetor.PostRows;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.PhotoViewerDialogFragment;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.social.CommentsActivity;
import com.meldetor.groupjump.social.LikersActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The post row jobs in the Jumpsite app, on the home feed (and a jumpsite feed where its code
 * differs), as members of the Blue Cove Crew (js1: Ann owner, Cara member) and the view-only
 * Blue Cove Notices (js3: Ann member).
 */
@RunWith(RobolectricTestRunner.class)
public class PostRowJobsTest {

    /**
     * Messages of seeded posts and a comment, used to find their rows in the feeds.
     */
    private static final String TUESDAY = "Tuesday session moves to 6:30am, meet at the boathouse.";
    private static final String STRETCHING = "Stretching routine for after long pieces - ask me if you want a copy.";
    private static final String ERG = "Erg test results are up on the board. Great effort everyone!";
    private static final String OARS = "I'll bring the spare oars.";

    /**
     * Kept so a test can pause and resume the home screen to make it refresh.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * Base URL of the backend's images, set in setUp and compared with the photo viewer's
     * arguments.
     */
    private String images;

    @Before
    public void setUp() {
        // start returns the running server, whose base URL prefixes every seeded image link.
        images = TestBackend.start().getBaseUrl() + "/images/";
    }

    /** Logs the member in and opens the home feed from the launcher. */
    private ListView home(String email, String password) {
        TestBackend.logInJumpsite(email, password);
        // With the session just cached, MainActivity forwards to home; the forwarded intent is
        // then used to build HomeActivity with its extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        home = controller.get();
        return feedOf(home);
    }

    private static ListView feedOf(Activity home) {
        return (ListView) home.findViewById(R.id.home_feeds_list);
    }

    /** A fresh home feed, as the member sees it after a reload. */
    private static ListView reloaded() {
        // A HomeActivity built without an intent reads the cached session and loads the feed anew,
        // so it shows what the server kept.
        return feedOf(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    @Test
    public void likeShowsAtOnceAndStaysAfterReload() {
        ListView feed = home("ann.lee@example.com", "ann-secret");
        View row = row(feed, STRETCHING);
        // With no likes yet the likes strip is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.rowGroupPostLikesLayout).getVisibility());

        // choose opens the row's action menu and taps the entry with that title.
        choose(row.findViewById(R.id.rowUpdateActionButton), "Like");

        // The row is looked up again rather than reused, so the check reads the view the list now
        // shows.
        row = row(feed, STRETCHING);
        // The like shows in the row at once, before any reload.
        assertEquals("1 likes this", text(row, R.id.noOfLikers));
        assertEquals(View.VISIBLE, row.findViewById(R.id.liker1).getVisibility());
        row = row(reloaded(), STRETCHING);
        assertEquals("1 likes this", text(row, R.id.noOfLikers));
        // After the like, the menu offers Unlike in place of Like, alongside the entries an owner
        // gets on another member's post.
        assertEquals(Arrays.asList("Unlike", "View Likes", "Comment", "Delete", "Report as Spam"),
                menu(row.findViewById(R.id.rowUpdateActionButton)));
    }

    @Test
    public void likesStripOpensLikers() {
        ListView feed = home("ann.lee@example.com", "ann-secret");
        // Tapping the likes strip opens the likers screen.
        row(feed, TUESDAY).findViewById(R.id.rowGroupPostLikesLayout).performClick();

        LikersActivity likers = TestBackend.next(home);
        // Likers are listed in the order the server gives them.
        assertEquals(Arrays.asList("Ann Lee", "Cara Singh"), texts(likers.getListView(), R.id.rowTextWithImageTextView));
        // the Jumpsite app shows no GroupJump bar, and a jumpsite's name opens no GroupJump screen
        assertEquals(0, likers.findViewById(R.id.groupsActionBar).getLayoutParams().height);
        // Clears earlier starts so the next check sees only what the name tap starts.
        shadowOf(home).clearNextStartedActivities();
        row(feed, TUESDAY).findViewById(R.id.rowGroupPostGroupName).performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void commentIsSentToTheListThePostAndTheServerButNotWhenEmpty() {
        ListView feed = home("ann.lee@example.com", "ann-secret");
        // The Comment entry opens CommentsActivity, which shows the comments in a dialog.
        choose(row(feed, TUESDAY).findViewById(R.id.rowUpdateActionButton), "Comment");
        CommentsActivity screen = TestBackend.next(home);
        Dialog dialog = comments();
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Works for me.", "I'll bring the spare oars."), texts(list, R.id.rowCommentMessage));
        // The dialog's title bar is hidden in this app.
        assertEquals(View.GONE, ((View) dialog.findViewById(R.id.headerViewActionBarTitle).getParent()).getVisibility());

        // An empty message adds nothing; the list below grows by one only.
        send(dialog, "");
        send(dialog, "On my way.");
        assertEquals(Arrays.asList("Works for me.", "I'll bring the spare oars.", "On my way."), texts(list, R.id.rowCommentMessage));
        // the comment just sent takes the server's id, so it can be deleted at once
        TestBackend.waitUntil("the sent comment's id", () -> ((Comment) list.getAdapter().getItem(2)).getId() != null);
        // The new comment is deleted through its own row's menu.
        choose(comment(list.getAdapter().getView(2, null, list), "On my way.").findViewById(R.id.rowCommentActionButton), "Delete");
        confirm("Do you want to remove this comment?");
        // The list drops back to the two comments the post started with.
        TestBackend.waitUntil("the sent comment to leave the list", () -> texts(list, R.id.rowCommentMessage).size() == 2);
        // Two more comments leave the post with four on the server: the two seeded ones and these.
        send(dialog, "Bringing coffee.");
        send(dialog, "Back by six.");
        // Closing the dialog ends the comments screen.
        dialog.dismiss();
        PostRows.idle();
        assertTrue(screen.isFinishing());
        // Pausing and resuming home makes it refresh the row with the new comment count.
        controller.pause().resume();

        View row = row(feed, TUESDAY);
        // The link counts all four comments, showing the deleted one is gone and both later ones
        // are kept.
        assertEquals("View all 4 comments...", text(row, R.id.rowGroupPostViewAllComments));
        row.findViewById(R.id.rowGroupPostViewAllComments).performClick();
        TestBackend.next(home);
        dialog = comments();
        assertEquals(Arrays.asList("Works for me.", "I'll bring the spare oars.", "Bringing coffee.", "Back by six."),
                texts((ListView) dialog.findViewById(android.R.id.list), R.id.rowCommentMessage));
    }

    @Test
    public void viewOnlyJumpsiteOffersNoCommentAndReportAsSpamHidesThePost() {
        ListView feed = home("ann.lee@example.com", "ann-secret");
        String notice = "Clubhouse closed on Monday for maintenance.";
        View action = row(feed, notice).findViewById(R.id.rowUpdateActionButton);
        // On a view-only jumpsite the menu has no Comment and, for a post the member does not own,
        // no Delete.
        assertEquals(Arrays.asList("Like", "View Likes", "Report as Spam"), menu(action));

        choose(action, "Report as Spam");

        ListView reloaded = reloaded();
        // Finding a known post first makes sure the reloaded feed has loaded before its absence
        // check.
        row(reloaded, TUESDAY);
        assertFalse(shows(reloaded, notice));
    }

    @Test
    public void ownerDeletesAnotherMembersPostAfterConfirming() {
        ListView feed = home("ann.lee@example.com", "ann-secret");
        // As owner of the jumpsite, the member may delete a post written by another member.
        choose(row(feed, STRETCHING).findViewById(R.id.rowUpdateActionButton), "Delete");
        confirm("Do you want to remove this post?");

        // The post leaves the open feed at once, without a reload.
        assertFalse(shows(feed, STRETCHING));
        ListView reloaded = reloaded();
        row(reloaded, TUESDAY);
        assertFalse(shows(reloaded, STRETCHING));
    }

    @Test
    public void memberDeletesOnlyOwnPostsAndComments() {
        // Logs in as the member account of js1, which owns no jumpsite.
        ListView feed = home("cara.singh@example.com", "cara-secret");
        // On a post of this member's own, Delete is offered but not Report as Spam.
        assertEquals(Arrays.asList("Like", "View Likes", "Comment", "Delete"),
                menu(row(feed, STRETCHING).findViewById(R.id.rowUpdateActionButton)));
        // A comment by someone else offers no Delete to a plain member.
        assertEquals(Arrays.asList("Like", "View Likes"),
                menu(comment(row(feed, TUESDAY), "Works for me.").findViewById(R.id.rowCommentActionButton)));
        // The member's own comment offers Delete.
        assertEquals(Arrays.asList("Like", "View Likes", "Delete"),
                menu(comment(row(feed, TUESDAY), OARS).findViewById(R.id.rowCommentActionButton)));
    }

    @Test
    public void commentActionsLikeListLikersAndDelete() {
        ListView feed = home("ann.lee@example.com", "ann-secret");
        choose(comment(row(feed, TUESDAY), OARS).findViewById(R.id.rowCommentActionButton), "Like");
        choose(comment(row(feed, TUESDAY), OARS).findViewById(R.id.rowCommentActionButton), "View Likes");
        LikersActivity likers = TestBackend.next(home);
        // The new liker is listed after the member who had already liked the comment.
        assertEquals(Arrays.asList("Ben Ortiz", "Ann Lee"), texts(likers.getListView(), R.id.rowTextWithImageTextView));

        ListView reloaded = reloaded();
        View action = comment(row(reloaded, TUESDAY), OARS).findViewById(R.id.rowCommentActionButton);
        // The fresh feed shows the like was stored, as its menu offers Unlike.
        assertEquals(Arrays.asList("Unlike", "View Likes", "Delete"), menu(action));
        choose(action, "Delete");
        confirm("Do you want to remove this comment?");

        // Waits on the reloaded list itself, which must drop the comment after the delete.
        TestBackend.waitUntil("the comment to leave the row", () -> !hasComment(row(reloaded, TUESDAY), OARS));
        // One more fresh feed confirms the server removed the comment.
        assertFalse(hasComment(row(reloaded(), TUESDAY), OARS));
    }

    /**
     * True when any comment row inside the given post row shows the message.
     */
    private static boolean hasComment(View row, String message) {
        return texts(row, R.id.rowCommentMessage).contains(message);
    }

    @Test
    public void postPhotoOpensViewerWithTheOthersAndDetails() {
        ListView feed = home("ann.lee@example.com", "ann-secret");
        // Taps the second photo of the post's gallery, at index 1.
        tapPhoto(row(feed, "Crew photos from the spring regatta."), R.id.rowGroupPostAttachmentGallery, 1);

        PhotoViewerDialogFragment viewer = photoViewer(home);
        ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.dialogFragmentPhotoViewerViewPager);
        // The viewer pages over all photos of the post and opens on the one tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Ben Ortiz", text(viewer.getView(), R.id.dialogFragmentPhotoViewerNameTextView));
        assertEquals("posted on Blue Cove Crew", text(viewer.getView(), R.id.dialogFragmentPhotoViewerSubtitleTextView));
        assertEquals("1 like", text(viewer.getView(), R.id.dialogFragmentPhotoViewerLikesTextView));
        viewer.getView().findViewById(R.id.button_done).performClick();
        PostRows.idle();
        // The done button removes the viewer fragment once pending work has run.
        assertFalse(viewer.isAdded());
    }

    @Test
    public void jumpsiteFeedOpensPhotoAndCoverInTheViewer() {
        home("ann.lee@example.com", "ann-secret");
        // The jumpsites entry is tapped directly, without first opening the left panel.
        home.findViewById(R.id.jumpsites_area).performClick();
        GroupsActivity jumpsites = TestBackend.next(home);
        TestBackend.waitUntil("the jumpsites", () -> jumpsites.getListAdapter() != null);
        ListView list = jumpsites.getListView();
        // The row index is found by name so the test does not depend on list order.
        int crew = texts(list, R.id.rowTextWithImageTextView).indexOf("Blue Cove Crew");
        list.performItemClick(list.getAdapter().getView(crew, null, list), crew, crew);
        GroupFeedsActivity feed = TestBackend.next(jumpsites);

        tapPhoto(row((ListView) feed.findViewById(R.id.group_feeds_list), ERG), R.id.rowGroupPostAttachmentGallery, 0);
        PhotoViewerDialogFragment viewer = photoViewer(feed);
        // The viewer receives the photo's image URL as its placeholder list.
        assertEquals(Arrays.asList(images + "teal.png"), viewer.getArguments().getStringArrayList("placeholderUrls"));
        assertEquals("Ann Lee", text(viewer.getView(), R.id.dialogFragmentPhotoViewerNameTextView));
        viewer.getView().findViewById(R.id.button_done).performClick();
        PostRows.idle();

        // The cover photo at the top of the jumpsite feed opens the same viewer with the cover's
        // image.
        feed.findViewById(R.id.coverPhoto).performClick();
        viewer = photoViewer(feed);
        assertEquals(Arrays.asList(images + "navy.png"), viewer.getArguments().getStringArrayList("placeholderUrls"));
    }
}
