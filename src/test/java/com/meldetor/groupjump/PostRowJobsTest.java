/*
 * Checks the actions on post rows in the GroupJump Flow and in a jumpsite's feed opened from a
 * row. These are the row menu's Like/Unlike, View Likes, Comment and Delete, comment actions on
 * the comments screen, and photo taps that open the photo viewer. Each test logs a member in
 * through TestBackend, opens the Flow via InitialActivity and finds rows by their exact message
 * text with the PostRows helpers. reloaded() builds a new FlowSlidingActivity, so a test can show
 * that a change came back from the server and was not just drawn on the row already on screen.
 */
package com.meldetor.groupjump;

import static com.meldetor.PostRows.choose;
import static com.meldetor.PostRows.comment;
import static com.meldetor.PostRows.comments;
import static com.meldetor.PostRows.confirm;
import static com.meldetor.PostRows.menu;
import static com.meldetor.PostRows.photoViewer;
import static com.meldetor.PostRows.row;
import static com.meldetor.PostRows.shows;
import static com.meldetor.PostRows.tapPhoto;
import static com.meldetor.PostRows.text;
import static com.meldetor.PostRows.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.PostRows;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.helpers.AppAdapterHelper;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.PhotoViewerDialogFragment;
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.social.CommentsActivity;
import com.meldetor.groupjump.social.GroupFeedsActivity;
import com.meldetor.groupjump.social.LikersActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The post row jobs in the GroupJump app, on the Flow (its latest comments) and on a jumpsite's
 * feed opened from a row, where their code differs from the Jumpsite app's feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class PostRowJobsTest {

    /**
     * Rows are looked up by their exact message, so these strings tie each test to a post the
     * backend serves.
     */
    private static final String TUESDAY = "Tuesday session moves to 6:30am, meet at the boathouse.";
    private static final String SUNDAY = "Who's in for the Sunday long row?";
    private static final String DUSK = "Harbour at dusk: share your shots below.";

    /**
     * Set only by flow() and reloaded(). After a reload it points at the new Flow, which is then
     * the activity handed to TestBackend.next and to photoViewer.
     */
    private FlowSlidingActivity flow;
    /**
     * The prefix of every expected photo URL. A base URL B gives B/images/, so the teal attachment
     * is expected as B/images/teal.png.
     */
    private String images;

    @Before
    public void setUp() {
        // start() returns the running backend, whose base URL is where the photo URLs the app
        // receives point.
        images = TestBackend.start().getBaseUrl() + "/images/";
    }

    /** Logs the member in and opens the Flow from the launcher. */
    private ListView flow(String email, String password) {
        TestBackend.logInGroupJump(email, password);
        // After the log-in the launcher finds a stored session and starts the Flow, which next
        // returns.
        flow = TestBackend.next(Robolectric.buildActivity(InitialActivity.class).setup().get());
        return feedOf(flow);
    }

    private static ListView feedOf(Activity flow) {
        return ((PullToRefreshListView) flow.findViewById(R.id.flowFeeds)).getRefreshableView();
    }

    /** A fresh Flow, as the member sees it after a reload. */
    private ListView reloaded() {
        // Builds the Flow directly rather than through the launcher, relying on the session left
        // by the earlier log-in. The previous Flow is left as it was.
        flow = Robolectric.buildActivity(FlowSlidingActivity.class).setup().get();
        return feedOf(flow);
    }

    @Test
    public void unlikeShowsAtOnceAndStaysAfterReload() {
        ListView feed = flow("ann.lee@example.com", "ann-secret");
        // The like count is compared with the app's text exactly, including its wording for 2 and
        // for 1.
        assertEquals("2 like this", text(row(feed, TUESDAY), R.id.noOfLikers));

        choose(row(feed, TUESDAY).findViewById(R.id.rowUpdateActionButton), "Unlike");

        // The row that is already shown updates as soon as "Unlike" is chosen.
        assertEquals("1 likes this", text(row(feed, TUESDAY), R.id.noOfLikers));
        View row = row(reloaded(), TUESDAY);
        assertEquals("1 likes this", text(row, R.id.noOfLikers));
        // The first menu entry has flipped back to "Like", so the reloaded row knows the member no
        // longer likes the post.
        assertEquals("Like", menu(row.findViewById(R.id.rowUpdateActionButton)).get(0));
    }

    @Test
    public void viewLikesListsTheLikers() {
        ListView feed = flow("ann.lee@example.com", "ann-secret");
        choose(row(feed, TUESDAY).findViewById(R.id.rowUpdateActionButton), "View Likes");

        LikersActivity likers = TestBackend.next(flow);
        // Likers are listed in the order shown, so the order is part of the check.
        assertEquals(Arrays.asList("Ann Lee", "Cara Singh"), texts(likers.getListView(), R.id.rowTextWithImageTextView));
    }

    @Test
    public void commentActionsOnTheCommentsScreen() {
        ListView feed = flow("ann.lee@example.com", "ann-secret");
        choose(row(feed, SUNDAY).findViewById(R.id.rowUpdateActionButton), "Comment");
        CommentsActivity screen = TestBackend.next(flow);
        // comments() gives the comments screen's view, whose list has the standard android list
        // id.
        ListView list = (ListView) comments().findViewById(android.R.id.list);

        // getView with no view to recycle builds a fresh row from the adapter's current data, and
        // comment() picks the comment with that text within it.
        View countMeIn = comment(list.getAdapter().getView(0, null, list), "Count me in.");
        choose(countMeIn.findViewById(R.id.rowCommentActionButton), "Like");
        choose(countMeIn.findViewById(R.id.rowCommentActionButton), "View Likes");
        // The likers screen is started by the comments screen, not by the Flow, so next is given
        // the screen.
        LikersActivity likers = TestBackend.next(screen);
        assertEquals(Arrays.asList("Ann Lee"), texts(likers.getListView(), R.id.rowTextWithImageTextView));

        View meToo = comment(list.getAdapter().getView(1, null, list), "Me too.");
        // "Unlike" coming first shows this comment is already liked, and "Delete" is offered on
        // it.
        assertEquals(Arrays.asList("Unlike", "View Likes", "Delete"), menu(meToo.findViewById(R.id.rowCommentActionButton)));
        choose(meToo.findViewById(R.id.rowCommentActionButton), "Delete");
        confirm("Do you want to remove this comment?");
        // Removal waits for the server, so the test polls until only the other comment remains.
        TestBackend.waitUntil("the comment to leave the list", () -> texts(list, R.id.rowCommentMessage).equals(Arrays.asList("Count me in.")));

        choose(row(reloaded(), SUNDAY).findViewById(R.id.rowUpdateActionButton), "Comment");
        // The flow field now holds the reloaded Flow, which is the one that started the new
        // comments screen.
        TestBackend.next(flow);
        ListView reopened = (ListView) comments().findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Count me in."), texts(reopened, R.id.rowCommentMessage));
        View liked = comment(reopened.getAdapter().getView(0, null, reopened), "Count me in.");
        // The like made earlier survived the reload, since the first entry now offers "Unlike".
        assertEquals("Unlike", menu(liked.findViewById(R.id.rowCommentActionButton)).get(0));
    }

    @Test
    public void ownerOfAViewOnlyJumpsiteOpensAPostsComments() {
        ListView feed = flow("ben.ortiz@example.com", "ben-secret");
        // Clears what the Flow recorded while opening, so next returns the comments screen this
        // tap starts.
        shadowOf(flow).clearNextStartedActivities();
        choose(row(feed, "Annual general meeting on the 14th at 7pm.").findViewById(R.id.rowUpdateActionButton), "Comment");
        CommentsActivity screen = TestBackend.next(flow);
        // The comments screen stays open for the owner of a view-only jumpsite instead of
        // finishing at once.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void authorDeletesOwnPostFromTheFlow() {
        ListView feed = flow("ann.lee@example.com", "ann-secret");
        choose(row(feed, SUNDAY).findViewById(R.id.rowUpdateActionButton), "Delete");
        confirm("Do you want to remove this post?");

        // The deleted post is gone from the list on screen straight away.
        assertFalse(shows(feed, SUNDAY));
        ListView reloaded = reloaded();
        // Finding the Tuesday row first shows the reloaded feed has its rows, so the absence check
        // that follows is not passing on an empty list.
        row(reloaded, TUESDAY);
        assertFalse(shows(reloaded, SUNDAY));
    }

    @Test
    public void jumpsiteNameOpensItsFeedWherePhotosOpenTheViewer() {
        ListView feed = flow("ann.lee@example.com", "ann-secret");
        row(feed, TUESDAY).findViewById(R.id.rowGroupPostGroupName).performClick();
        GroupFeedsActivity jumpsite = TestBackend.next(flow);
        // The jumpsite feed shows the jumpsite's name in the same header view that the Flow uses
        // for the member's name.
        assertEquals("Blue Cove Crew", text(jumpsite.findViewById(android.R.id.content), R.id.userFullName));
        ListView posts = ((PullToRefreshListView) jumpsite.findViewById(R.id.groupFeedsListView)).getRefreshableView();

        View erg = row(posts, "Erg test results are up on the board. Great effort everyone!");
        shadowOf(jumpsite).clearNextStartedActivities();
        erg.findViewById(R.id.rowGroupPostGroupName).performClick();
        // Inside the jumpsite's own feed, tapping a row's jumpsite name starts no activity.
        assertNull(shadowOf(jumpsite).getNextStartedActivity());

        tapPhoto(erg, R.id.rowGroupPostAttachmentGallery, 0);
        PhotoViewerDialogFragment viewer = photoViewer(jumpsite);
        // The viewer receives the post's photo URLs under "placeholderUrls", here the single teal
        // image.
        assertEquals(Arrays.asList(images + "teal.png"), viewer.getArguments().getStringArrayList("placeholderUrls"));
        // The viewer names the poster of the photo.
        assertEquals("Ann Lee", text(viewer.getView(), R.id.dialogFragmentPhotoViewerNameTextView));
    }

    @Test
    public void commentPhotosAndTheCoverOpenTheViewer() {
        // Cara is the member whose comment "Mine from the pier." carries a photo on the Dusk post.
        ListView feed = flow("cara.singh@example.com", "cara-secret");
        tapPhoto(comment(row(feed, DUSK), "Mine from the pier."), R.id.rowCommentGallery, 0);
        PhotoViewerDialogFragment viewer = photoViewer(flow);
        assertEquals(Arrays.asList(images + "slate.png"), viewer.getArguments().getStringArrayList("placeholderUrls"));
        viewer.getView().findViewById(R.id.button_done).performClick();
        // Runs the pending main-thread work so the dismissal has finished before isAdded is
        // checked.
        PostRows.idle();
        assertFalse(viewer.isAdded());

        // The Flow's cover photo also opens the viewer, with the cover's URL as its only page.
        flow.findViewById(R.id.coverPhoto).performClick();
        assertEquals(Arrays.asList(images + "navy.png"), photoViewer(flow).getArguments().getStringArrayList("placeholderUrls"));

        choose(row(feed, DUSK).findViewById(R.id.rowUpdateActionButton), "Comment");
        CommentsActivity screen = TestBackend.next(flow);
        ListView list = (ListView) comments().findViewById(android.R.id.list);
        tapPhoto(comment(list.getAdapter().getView(0, null, list), "Mine from the pier."), R.id.rowCommentGallery, 0);
        // The same comment photo opens the viewer on the comments screen too, with the same URL as
        // on the Flow.
        assertEquals(Arrays.asList(images + "slate.png"), photoViewer(screen).getArguments().getStringArrayList("placeholderUrls"));
    }

    @Test
    public void helpersShowEveryThumbnailOfAPostAndOpenTheViewerOnTheFlow() {
        ListView feed = flow("ann.lee@example.com", "ann-secret");
        row(feed, TUESDAY).findViewById(R.id.rowGroupPostGroupName).performClick();
        GroupFeedsActivity jumpsite = TestBackend.next(flow);
        ListView posts = ((PullToRefreshListView) jumpsite.findViewById(R.id.groupFeedsListView)).getRefreshableView();
        View crew = row(posts, "Crew photos from the spring regatta.");
        // The Post object behind the row is taken from the list, so both helpers below get exactly
        // the data the feed shows.
        Post post = (Post) posts.getItemAtPosition(posts.getPositionForView(crew));

        View bound = LayoutInflater.from(flow).inflate(R.layout.row_group_post, null);
        AppAdapterHelper.sharedInstance.bindGroupPostToView(post, bound, new ImageLoader(flow));
        // The post carries two photos, so the first two thumbnail slots are visible and the third
        // is gone.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), Arrays.asList(bound.findViewById(R.id.rowGroupPostAttachedImage1).getVisibility(),
                bound.findViewById(R.id.rowGroupPostAttachedImage2).getVisibility(), bound.findViewById(R.id.rowGroupPostAttachedImage3).getVisibility()));

        View inflated = LayoutInflater.from(flow).inflate(R.layout.row_group_post, null);
        AppUtils.sharedInstance.inflatePostWithData(post, flow, inflated);
        // Tapping the second thumbnail still hands the viewer every photo of the post, in order:
        // navy and then coral.
        tapPhoto(inflated, R.id.rowGroupPostAttachmentGallery, 1);
        assertEquals(Arrays.asList(images + "navy.png", images + "coral.png"), photoViewer(flow).getArguments().getStringArrayList("placeholderUrls"));

        // a photo whose thumbnail is missing still gets its page
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList(images + "navy.png", null));
        // The same list is passed for both URL arguments, with 1 as the page to start on, which is
        // the entry whose value is null.
        PhotoViewerDialogFragment.createInstance(urls, urls, 1).show(jumpsite.getSupportFragmentManager(), "photoViewer");
        PostRows.idle();
        // The pager opens on page 1 even though that entry is null.
        assertEquals(1, ((ViewPager) photoViewer(jumpsite).getView().findViewById(R.id.dialogFragmentPhotoViewerViewPager)).getCurrentItem());
    }
}
