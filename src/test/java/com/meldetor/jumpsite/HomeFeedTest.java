/*
 * Checks the jumpsite app's home screen against the test server that setUp starts with a member
 * logged in; the launcher reuses that cached session. The feed list mixes post rows (view type 0)
 * and ad rows (view type 1) below a header that shows the company name, the date, two images and a
 * toggle between latest posts and latest comments. Helpers read rows through the list's adapter by
 * type. Several tests act on the server directly through call, as another client would, to add a
 * post, end the session, or read back stored posts and ad counters, then poll with waitUntil until
 * the screen or the server shows the change. Composer tests build ComposerActivity from the intent
 * the home screen asks for and pass its result back by hand.
 */
package com.meldetor.jumpsite;

import static com.meldetor.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.TestBackend;
import com.meldetor.groupjump.WebViewActivity;
import com.meldetor.groupjump.models.ads.AdvertisementFeed;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.jumpsite.dswd.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import server.ReplacementServer;

/**
 * The Jumpsite home screen of a logged-in member: the premium company's feed under its cover
 * header, paging, refresh, latest posts/comments, the composer and the ads among the posts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * Kept so the ad test can build the expected click address from the server's base URL.
     */
    private ReplacementServer server;
    private HomeActivity home;
    private ListView list;

    @Before
    public void setUp() {
        // Starting the server resets its data; the log-in stores the session token that
        // cachedToken reads back.
        server = TestBackend.start();
        TestBackend.logInJumpsite("ann.lee@example.com", "ann-secret");
    }

    /** Starts the launcher, which goes home with the cached session, and waits for the feed. */
    private void openHome() {
        // With a cached session the launcher starts the home screen, and next returns that started
        // activity.
        home = TestBackend.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        list = (ListView) home.findViewById(R.id.home_feeds_list);
        // The feed loads asynchronously; at least one post row means the first page has arrived.
        TestBackend.waitUntil("the home feed", () -> postCount() > 0);
    }

    /** The session token the log-in cached. */
    static String cachedToken() {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the preferences file named after the package; an empty string means no token was
        // stored, which the token log test rules out.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("accessToken", "");
    }

    /** Logs a member in to the company's app as another client would; returns the server's answer. */
    static String premiumLogIn(String email, String password) {
        // Returns the raw JSON answer; refreshReloadsTheFeed cuts the accessToken value out of it.
        return call("POST /v1/premium/login", "email", email, "password", password, "appId", "jumpsite-android",
                "secret", "js-9d2b6e40", "premiumId", "bluecove");
    }

    private int postCount() {
        int count = 0;
        // The null check in the loop condition makes the count 0 before the adapter is set, so it
        // can be polled right after the activity opens.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) count++;
        }
        return count;
    }

    /** The rows of one type (0 post, 1 ad) as the list draws them, top first. */
    private List<View> rows(int type) {
        List<View> found = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each matching row is built by the adapter for this call from its current data, not
            // taken from the views on screen.
            if (list.getAdapter().getItemViewType(i) == type) found.add(list.getAdapter().getView(i, null, list));
        }
        return found;
    }

    private List<String> messages() {
        List<String> found = new ArrayList<String>();
        for (View row : rows(0)) found.add(text(row, com.meldetor.groupjump.R.id.rowGroupPostMessage));
        return found;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void refresh() {
        // The refresh control is a view in the home layout, so a plain click triggers it.
        home.findViewById(R.id.menu_refresh).performClick();
    }

    @Test
    public void homeShowsThePremiumFeedUnderTheCoverHeader() {
        openHome();

        assertEquals("Blue Cove Crew", text(list, R.id.userFullName));
        // The expected date is today in the default locale's default date format.
        assertEquals(DateFormat.getDateInstance().format(Calendar.getInstance().getTime()), text(list, R.id.dateDisplay));
        final ImageView avatar = (ImageView) list.findViewById(R.id.userAvatar);
        final ImageView cover = (ImageView) list.findViewById(R.id.coverPhoto);
        // The avatar and cover images load asynchronously, so the test waits for both drawables.
        TestBackend.waitUntil("the header images", () -> avatar.getDrawable() != null && cover.getDrawable() != null);
        // a page of 10: the newest posts of Ann's jumpsites js1 and js3, not of js2 (only invited)
        List<String> messages = messages();
        assertEquals(10, messages.size());
        assertEquals("Tuesday session moves to 6:30am, meet at the boathouse.", messages.get(0));
        assertTrue(messages.contains("Clubhouse closed on Monday for maintenance."));
        assertFalse(messages.contains("Entries for the autumn head race are open."));
        // The author shown on the first post row, the newest post.
        assertEquals("Ben Ortiz", text(rows(0).get(0), com.meldetor.groupjump.R.id.rowGroupPostName));
    }

    @Test
    public void scrollingToTheEndLoadsOlderPostsUntilThereAreNone() {
        openHome();

        TestBackend.scrollToEnd(list);
        // Twelve posts: the first page of ten plus two older ones.
        TestBackend.waitUntil("the older page", () -> postCount() == 12);
        assertEquals("New safety rules for winter rowing are attached.", messages().get(11));

        // the next page is empty: the loading footer goes and nothing is added
        final View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        TestBackend.scrollToEnd(list);
        // The footer is visible while the request for the next page runs and turns GONE when that
        // page comes back empty.
        assertEquals(View.VISIBLE, footer.getVisibility());
        TestBackend.waitUntil("the empty page", () -> footer.getVisibility() == View.GONE);
        // The empty page adds no posts.
        assertEquals(12, postCount());
    }

    @Test
    public void theFeedRequestsLogNoAccessToken() {
        // Loading the first page, the older page and the latest comments makes several feed
        // requests before the logs are scanned.
        openHome();
        TestBackend.scrollToEnd(list);
        TestBackend.waitUntil("the older page", () -> postCount() == 12);
        ((TextView) list.findViewById(R.id.latestFeeds)).performClick();
        TestBackend.waitUntil("the commented posts", () -> postCount() == 3);

        String token = cachedToken();
        // An empty token would be contained in every message, so the token must be non-empty for
        // the scan to mean anything.
        assertFalse(token.isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log tag is the failure message, so a failure names where the token was logged.
            assertFalse(item.tag, item.msg.contains(token));
        }
    }

    @Test
    public void refreshReloadsTheFeed() {
        openHome();
        // The regex keeps only the accessToken value; if there were no such field, replaceAll
        // would return the whole answer unchanged.
        String ben = premiumLogIn("ben.ortiz@example.com", "ben-secret").replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1");
        // Posts to js1 as another member; "gIds[0]" passes the target jumpsite as the first
        // element of an array parameter.
        call("POST /v1/posts", "access_token", ben, "message", "Spare seats in the quad", "gIds[0]", "js1");

        refresh();

        // Adapter position 0 is the list's header, so item 1 is the top post.
        TestBackend.waitUntil("the new post", () -> "Spare seats in the quad".equals(((Post) list.getAdapter().getItem(1)).getMessage()));
        assertEquals("Spare seats in the quad", messages().get(0));
        // A refresh replaces the feed rather than appending to it, so there are still ten posts.
        assertEquals(10, postCount());
    }

    @Test
    public void aTokenTheServerRefusesShowsTheLoggedOutPrompt() {
        // Ending the cached session on the server before the launcher runs makes the app start
        // with a token that the server refuses.
        call("GET /v1/logout", "access_token", cachedToken());

        home = TestBackend.next(Robolectric.buildActivity(MainActivity.class).setup().get());

        final ArrayList<View> found = new ArrayList<View>();
        TestBackend.waitUntil("the logged-out prompt", () -> {
            // findViewsWithText adds to found without clearing it; found stays empty until the
            // prompt appears, so the first hit ends the wait with exactly one view.
            home.getWindow().getDecorView().findViewsWithText(found, "You have been logged out. Please log in again.", View.FIND_VIEWS_WITH_TEXT);
            return found.size() == 1;
        });
        list = (ListView) home.findViewById(R.id.home_feeds_list);
        // With the token refused, no posts are loaded.
        assertEquals(0, postCount());
    }

    @Test
    public void theHeaderTogglesBetweenLatestPostsAndLatestComments() {
        openHome();
        final TextView toggle = (TextView) list.findViewById(R.id.latestFeeds);
        assertEquals("Latest posts", toggle.getText().toString());

        // latest comments: only posts with comments, the most recently commented first
        toggle.performClick();
        assertEquals("Latest comments", toggle.getText().toString());
        // Three posts have comments; the list empties and reloads, so the count is polled.
        TestBackend.waitUntil("the commented posts", () -> postCount() == 3);
        assertEquals("Tuesday session moves to 6:30am, meet at the boathouse.", messages().get(0));
        // The oldest comment activity of the three comes last.
        assertEquals("Annual general meeting on the 14th at 7pm.", messages().get(2));

        toggle.performClick();
        assertEquals("Latest posts", toggle.getText().toString());
        // Switching back reloads a full page of ten.
        TestBackend.waitUntil("the latest posts", () -> postCount() == 10);
        assertEquals("Erg test results are up on the board. Great effort everyone!", messages().get(1));
    }

    /** Taps the composer button and starts the composer it asks for. */
    private ComposerActivity openComposer() {
        View composerButton = home.findViewById(R.id.btn_composer);
        assertEquals(View.VISIBLE, composerButton.getVisibility());
        composerButton.performClick();
        // The home screen asks for the composer with a result; the intent carries the jumpsite's
        // name and its id js1.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("Blue Cove Crew", intent.getStringExtra("groupName"));
        assertEquals("js1", intent.getStringExtra("groupId"));
        // Robolectric only records the intent, so the composer is built from it here.
        ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, intent).setup().get();
        assertEquals("Blue Cove Crew", text(composer.findViewById(R.id.composerActionBar), R.id.headerViewActionBarTitle));
        return composer;
    }

    private static void send(ComposerActivity composer, String message) {
        ((EditText) composer.findViewById(R.id.composerMessageLayout).findViewWithTag("composerMessageTag")).setText(message);
        // The first menu item of the composer's action bar sends the message.
        composer.findViewById(R.id.composerActionBar).findViewById(R.id.headerViewActionBarMenu1).performClick();
    }

    /** Hands the composer's result back to the home screen, as the system does when it closes. */
    private void returnToHome(ComposerActivity composer) {
        // Passes the composer's recorded result code and intent to the home screen's result
        // handling, as if the composer had closed.
        shadowOf(home).receiveResult(new Intent(home, ComposerActivity.class), shadowOf(composer).getResultCode(),
                shadowOf(composer).getResultIntent());
    }

    @Test
    public void aComposedPostGoesToTheJumpsiteAndOnTopOfTheFeed() {
        openHome();
        final ComposerActivity composer = openComposer();

        send(composer, "Boat 5 needs a cox on Friday");
        // The composer finishes once the post is sent; the result must be OK for the home screen
        // to add it.
        TestBackend.waitUntil("the post to be sent", composer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
        returnToHome(composer);

        // The sent post heads the feed without a reload, dated "Just now" and by the logged-in
        // member.
        View row = rows(0).get(0);
        assertEquals("Boat 5 needs a cox on Friday", text(row, com.meldetor.groupjump.R.id.rowGroupPostMessage));
        assertEquals("Just now", text(row, com.meldetor.groupjump.R.id.rowGroupPostDate));
        assertEquals("Ann Lee", text(row, com.meldetor.groupjump.R.id.rowGroupPostName));
        // The server stores the message under js1 as an exact JSON field.
        assertTrue(call("GET /v1/jumpsites/js1/posts", "access_token", cachedToken())
                .contains("\"message\":\"Boat 5 needs a cox on Friday\""));
    }

    @Test
    public void aComposedPostCarriesItsPhoto() throws Exception {
        openHome();
        ComposerActivity composer = openComposer();
        // A 150 KiB image file to attach.
        File photo = TestBackend.photo("gold.png", 150 * 1024);

        ArrayList<View> attach = new ArrayList<View>();
        composer.getWindow().getDecorView().findViewsWithText(attach, "Attach Photo", View.FIND_VIEWS_WITH_TEXT);
        attach.get(0).performClick();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 1 of the attach chooser leads to a pick intent, which is answered with the file's
        // URI.
        chooser.clickOnItem(1);
        Intent pick = shadowOf(composer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(composer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        final View detach = composer.findViewById(R.id.composerAttachmentLayout).findViewWithTag("composerDetachment1");
        // The detach control of the first attachment shows once the photo is attached.
        assertEquals(View.VISIBLE, detach.getVisibility());
        final View uploading = composer.findViewById(R.id.composerUploadingIndicatorLayout);
        // The indicator is GONE once the upload finishes, so the post can carry the uploaded
        // photo.
        TestBackend.waitUntil("the upload", () -> uploading.getVisibility() == View.GONE);

        send(composer, "Our new boat");
        TestBackend.waitUntil("the post to be sent", composer::isFinishing);
        returnToHome(composer);

        final View row = rows(0).get(0);
        assertEquals("Our new boat", text(row, com.meldetor.groupjump.R.id.rowGroupPostMessage));
        // The new post's row shows an attachment gallery.
        assertEquals(View.VISIBLE, row.findViewById(com.meldetor.groupjump.R.id.rowGroupPostAttachmentGallery).getVisibility());
        String posts = call("GET /v1/jumpsites/js1/posts", "access_token", cachedToken());
        // Everything before the seeded post p1 belongs to newer posts; that part must hold the new
        // message and an upload path.
        String newest = posts.substring(0, posts.indexOf("{\"id\":\"p1\""));
        assertTrue(newest, newest.contains("\"message\":\"Our new boat\"") && newest.contains("/uploads/"));
    }

    @Test
    public void anEmptyMessageSendsNothing() {
        openHome();
        ComposerActivity composer = openComposer();

        send(composer, "");
        // Its condition holds at once; the call only gives pending work a chance to run before the
        // checks.
        TestBackend.waitUntil("a moment", () -> true);

        assertFalse(composer.isFinishing());
        // The composer stays open and js1's thread still begins with the seeded post p1, so
        // nothing was sent.
        assertTrue(call("GET /v1/jumpsites/js1/posts", "access_token", cachedToken())
                .startsWith("{\"status\":\"OK\",\"data\":{\"thread\":[{\"id\":\"p1\""));
    }

    @Test
    public void anAdShowsItsBannerCountsItsImpressionAndOpensItsPage() {
        openHome();

        View ad = rows(1).get(0);
        assertEquals("Blue Cove Chandlery: 10% off for club members", text(ad, com.meldetor.groupjump.R.id.banner_text));
        int first = 0;
        while (list.getAdapter().getItemViewType(first) != 1) first++;
        AdvertisementFeed feed = (AdvertisementFeed) list.getAdapter().getItem(first);
        // The banner size is stored as floats, hence "320.0".
        assertEquals("320.0 x 320.0", feed.getBannerImageWidth() + " x " + feed.getBannerImageHeight());
        final ImageView banner = (ImageView) ad.findViewById(com.meldetor.groupjump.R.id.banner_image);
        TestBackend.waitUntil("the banner", () -> banner.getDrawable() != null);
        // the app reported the impression when it drew the row (its request is done once the
        // serial executor of the requests runs a later task); this read counts one more
        final boolean[] requested = new boolean[1];
        // A one-element array lets the queued task set a flag that the polling check reads.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> requested[0] = true);
        TestBackend.waitUntil("the impression request", () -> requested[0]);
        // The regex keeps only the digits of the impressions field.
        String impressions = call("GET /ads/ad1/impression").replaceAll(".*\"impressions\":(\\d+).*", "$1");
        assertTrue(impressions, Integer.parseInt(impressions) >= 2);

        ad.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The ad opens a web view on the server's click address for ad1.
        assertEquals(server.getBaseUrl() + "/ads/ad1/click", opened.getStringExtra("loadUrlString"));
    }
}
