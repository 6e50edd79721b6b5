/*
 * Robolectric tests that drive the home screen's left and right panels against the local test
 * backend, which is started and logged in as a seeded member before each test. Each test first
 * calls openHome, which launches MainActivity, takes the HomeActivity it starts and waits for the
 * feed list to fill. Menu taps go through openFromMenu, which follows the next started activity
 * with TestBackend.next. Results are checked both in the views and on the server, by reading the
 * member's profile JSON back through the cached access token. The package-named shared preferences
 * serve as the session cache, which one test edits before home reads it.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.TestBackend;
import com.meldetor.jumpsite.dswd.R;

import java.text.DateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the home screen's side panels open: the member card, About, the jumpsites and their feeds,
 * and the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class JumpsiteMenuTest {

    /**
     * Set only by openHome, so every helper that touches home needs openHome to have run first in
     * the same test.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // The backend must be up before the log-in below, because that log-in goes through it and
        // caches the session MainActivity later reads.
        TestBackend.start();
        TestBackend.logInJumpsite("ann.lee@example.com", "ann-secret");
    }

    private void openHome() {
        // With a cached session MainActivity forwards to HomeActivity, and TestBackend.next
        // returns that started screen, inferred here as HomeActivity.
        home = TestBackend.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        final ListView list = (ListView) home.findViewById(R.id.home_feeds_list);
        // Waits until the adapter exists and holds more than two rows, so later steps work on a
        // loaded feed and not an empty list.
        TestBackend.waitUntil("the home feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
    }

    /** Opens the left menu and taps one of its entries; returns the screen it starts. */
    private <T extends Activity> T openFromMenu(int entry) {
        // The entry is only reachable once the left panel is open; isShown is false while any
        // ancestor is hidden, so the assert proves the panel really opened.
        home.findViewById(R.id.leftButton).performClick();
        assertTrue(home.findViewById(entry).isShown());
        home.findViewById(entry).performClick();
        // The generic return lets callers assign the started screen without a cast; a mismatched
        // screen fails with a ClassCastException at the call site.
        return TestBackend.next(home);
    }

    private static String text(View root, int id) {
        // findViewById searches descendants, so root can be a whole ListView whose header row
        // holds the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static SharedPreferences cache() {
        Context context = RuntimeEnvironment.getApplication();
        // The preferences file named after the package is the app's session cache, so edits made
        // here are what MainActivity and HomeActivity read on start.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private String me() {
        // Returns the raw JSON body as a string, so callers assert on substrings rather than
        // parsed fields.
        return TestBackend.call("GET /v1/me", "access_token", HomeFeedTest.cachedToken());
    }

    // ---------------------------------------------------------------- member card

    @Test
    public void theCardButtonShowsTheMembershipCardAsTheServerFillsIt() {
        openHome();
        // The refresh button asks the server again, which includes the card details request the
        // wait below depends on.
        home.findViewById(R.id.menu_refresh).performClick();
        // The card view is inflated into this placeholder, so exactly one child means the card has
        // been drawn.
        final ViewGroup placeholder = (ViewGroup) home.findViewById(R.id.cardDetailsCardPlaceholder);
        // design03 of the company, which only the card details request brings
        TestBackend.waitUntil("the card details", () -> placeholder.getChildCount() == 1
                && ((ColorDrawable) placeholder.getChildAt(0).getBackground()).getColor() == 0xFF2E7D32);

        // The right button opens the panel that holds the card; before that the placeholder is not
        // shown.
        home.findViewById(R.id.rightButton).performClick();

        assertTrue(placeholder.isShown());
        View card = placeholder.getChildAt(0);
        assertEquals("Ann Lee", text(card, R.id.tvFullName));
        assertEquals("BC-0001", text(card, R.id.tvPosition));
        assertEquals("Blue Cove Rowing Club", text(card, R.id.tvCompany));
        assertEquals("12 Quay Road, Blue Cove", text(card, R.id.tvAddress));
    }

    // ---------------------------------------------------------------- about

    @Test
    public void aboutShowsTheJumpsiteAndRefreshesTheHomeHeaderAndTheCard() {
        // a session cached before the jumpsite got its current name
        cache().edit().putString("groupInfo", cache().getString("groupInfo", "").replace("Blue Cove Crew", "Crew")).commit();
        // Home is opened only after the cache edit, so its header starts from the edited, shorter
        // jumpsite name.
        openHome();
        final ListView list = (ListView) home.findViewById(R.id.home_feeds_list);
        // Before About runs, the header shows the cached name, not the one the server holds.
        assertEquals("Crew", text(list, R.id.userFullName));

        // The type argument is inferred from the assignment, so a different started screen fails
        // here.
        GroupDetailsActivity about = openFromMenu(R.id.about_area);

        // The decor view covers the whole window, so the fields are found wherever the layout
        // places them.
        assertEquals("Blue Cove Rowing Club", text(about.getWindow().getDecorView(), R.id.new_cover_name));
        assertEquals("crew.groupjump.com", text(about.getWindow().getDecorView(), R.id.new_cover_url));
        assertEquals("Training plans and crew news.", text(about.getWindow().getDecorView(), R.id.company_description));
        final ImageView avatar = (ImageView) about.findViewById(R.id.new_cover_avatar);
        final ImageView banner = (ImageView) about.findViewById(R.id.new_cover_banner);
        // Both images load in the background, so a null drawable only means not loaded yet.
        TestBackend.waitUntil("the avatar and banner", () -> avatar.getDrawable() != null && banner.getDrawable() != null);
        // the details come back through the callbacks the menu handed over
        TestBackend.waitUntil("the refreshed home header", () -> "Blue Cove Crew".equals(text(list, R.id.userFullName)));
        // The card is redrawn with the colour that only the card details request brings, showing
        // About passed fresh details back to the home screen.
        final ViewGroup placeholder = (ViewGroup) home.findViewById(R.id.cardDetailsCardPlaceholder);
        TestBackend.waitUntil("the redrawn card", () -> placeholder.getChildCount() == 1
                && ((ColorDrawable) placeholder.getChildAt(0).getBackground()).getColor() == 0xFF2E7D32);

        // Tapping the banner opens the photo viewer as a dialog fragment tagged coverPhotoViewer.
        banner.performClick();
        // The fragment is looked up by tag only after waiting, since its transaction need not run
        // at once.
        TestBackend.waitUntil("the photo viewer", () -> about.getSupportFragmentManager().findFragmentByTag("coverPhotoViewer") != null);
        assertTrue(((DialogFragment) about.getSupportFragmentManager().findFragmentByTag("coverPhotoViewer")).getDialog().isShowing());
    }

    // ---------------------------------------------------------------- jumpsites

    /** Opens the jumpsites list and taps the named jumpsite. */
    private GroupFeedsActivity openJumpsite(String name) {
        // The jumpsites screen is opened through the same left menu as the other entries.
        GroupsActivity groups = openFromMenu(R.id.jumpsites_area);
        final ListView list = groups.getListView();
        TestBackend.waitUntil("the jumpsites", () -> list.getAdapter() != null);
        // the company's three jumpsites, A to Z, whatever the member's status in them
        assertEquals(3, list.getAdapter().getCount());
        // Holds the index of the row whose text equals name; it stays -1 when no row matches.
        int position = -1;
        for (int i = 0; i < 3; i++) {
            // getView with a null convertView inflates a fresh row, so its text is read without
            // the list having been laid out.
            String shown = text(list.getAdapter().getView(i, null, list), com.meldetor.groupjump.R.id.rowTextWithImageTextView);
            // The expected names are listed in A to Z order, so each index must show its own name.
            assertEquals(new String[] {"Blue Cove Crew", "Blue Cove Notices", "Blue Cove Regatta"}[i], shown);
            if (shown.equals(name)) position = i;
        }
        // The position is passed as both position and id, which is what the item click listener
        // receives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return TestBackend.next(groups);
    }

    /**
     * Counts rows of view type 0, the type firstMessage also reads as posts, so other row types
     * such as the footer are left out; with no adapter yet the loop ends at once and returns 0.
     */
    private static int postCount(ListView list) {
        int count = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) count++;
        }
        return count;
    }

    /**
     * Returns the message of the first type 0 row, which is the newest post since the feed lists
     * newest first, or null when no such row exists.
     */
    private static String firstMessage(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) {
                return text(list.getAdapter().getView(i, null, list), com.meldetor.groupjump.R.id.rowGroupPostMessage);
            }
        }
        return null;
    }

    @Test
    public void aJumpsiteOpensWithItsFeedOlderPostsAndItsComposer() {
        // two more posts make js1 one page and a bit
        for (String message : new String[] {"Oars are varnished", "Trailer is booked"}) {
            // Each post goes to the backend for jumpsite js1 with the cached token, before home
            // opens, so the feed loads with both posts in place.
            TestBackend.call("POST /v1/posts", "access_token", HomeFeedTest.cachedToken(), "message", message, "gIds[0]", "js1");
        }
        openHome();

        final GroupFeedsActivity feed = openJumpsite("Blue Cove Crew");

        final ListView list = (ListView) feed.findViewById(R.id.group_feeds_list);
        // The first page holds ten posts; the eleventh comes only with the next page.
        TestBackend.waitUntil("the jumpsite feed", () -> postCount(list) == 10);
        // The post sent last here heads the feed, since the feed is ordered newest first.
        assertEquals("Trailer is booked", firstMessage(list));
        assertEquals("Blue Cove Crew", text(list, R.id.userFullName));
        // The date header shows today's date in the default locale's medium date format.
        assertEquals(DateFormat.getDateInstance().format(Calendar.getInstance().getTime()), text(list, R.id.dateDisplay));

        // Scrolling to the end asks for the next page, which holds the one remaining post, so the
        // count goes from 10 to 11.
        TestBackend.scrollToEnd(list);
        TestBackend.waitUntil("the older posts", () -> postCount(list) == 11);
        // the page after them is empty, and then no more are asked for
        final View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        TestBackend.scrollToEnd(list);
        // A further scroll fetches a page with no posts, after which the footer is hidden.
        TestBackend.waitUntil("the empty page", () -> footer.getVisibility() == View.GONE);
        // One more scroll to the end must not bring the footer back, showing no further page is
        // asked for.
        TestBackend.scrollToEnd(list);
        assertEquals(View.GONE, footer.getVisibility());

        View composerButton = feed.findViewById(R.id.btn_composer);
        assertEquals(View.VISIBLE, composerButton.getVisibility());
        composerButton.performClick();
        // Robolectric records the started intent instead of launching it, so the composer's extras
        // can be checked and the composer built from that intent.
        Intent intent = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(ComposerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Blue Cove Crew", intent.getStringExtra("groupName"));
        assertEquals("js1", intent.getStringExtra("groupId"));
        // The composer is built from the recorded intent so it gets the jumpsite name and id
        // extras.
        ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, intent).setup().get();
        ((EditText) composer.findViewById(R.id.composerMessageLayout).findViewWithTag("composerMessageTag")).setText("Cox needed");
        // The first action bar menu button sends the typed message.
        composer.findViewById(R.id.composerActionBar).findViewById(R.id.headerViewActionBarMenu1).performClick();
        // The composer finishes only after the server has taken the post.
        TestBackend.waitUntil("the post to be sent", composer::isFinishing);
        // Hands the composer's result back to the feed as the framework would, after which the new
        // post heads the list.
        shadowOf(feed).receiveResult(intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        assertEquals("Cox needed", firstMessage(list));
    }

    @Test
    public void aJumpsiteWhereMembersOnlyViewHidesTheComposer() {
        openHome();

        GroupFeedsActivity feed = openJumpsite("Blue Cove Notices");

        final ListView list = (ListView) feed.findViewById(R.id.group_feeds_list);
        // This jumpsite holds three posts for the member.
        TestBackend.waitUntil("the jumpsite feed", () -> postCount(list) == 3);
        // The composer button is hidden with INVISIBLE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, feed.findViewById(R.id.btn_composer).getVisibility());
    }

    @Test
    public void aJumpsiteTheMemberDoesNotBelongToShowsNoPosts() {
        openHome();

        GroupFeedsActivity feed = openJumpsite("Blue Cove Regatta");

        // A jumpsite the member does not belong to gives a toast instead of a feed.
        assertEquals("No posts available.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, postCount((ListView) feed.findViewById(R.id.group_feeds_list)));
        assertEquals(View.INVISIBLE, feed.findViewById(R.id.btn_composer).getVisibility());
    }

    // ---------------------------------------------------------------- settings

    private SettingsActivity openSettings() {
        return openFromMenu(R.id.settings_area);
    }

    private static EditText field(Activity settings, int id) {
        return (EditText) settings.findViewById(id);
    }

    @Test
    public void settingsSaveTheProfileAndShowItOnTheNextVisit() {
        openHome();
        SettingsActivity settings = openSettings();
        // The fields are prefilled from the member's current profile.
        assertEquals("Ann", field(settings, R.id.jumpsiteSettingsFirstNameEditText).getText().toString());
        assertEquals("ann.lee", field(settings, R.id.jumpsiteSettingsUsernameEditText).getText().toString());

        field(settings, R.id.jumpsiteSettingsFirstNameEditText).setText("Annie");
        field(settings, R.id.jumpsiteSettingsLastNameEditText).setText("Leigh");
        field(settings, R.id.jumpsiteSettingsUsernameEditText).setText("annie.leigh");
        field(settings, R.id.jumpsiteSettingsPasswordEditText).setText("new-secret");
        // Saving sends all four fields; the toast below is shown only after the server has
        // accepted them.
        settings.findViewById(R.id.jumpsiteSettingsSaveButton).performClick();

        TestBackend.waitUntil("the saved settings", () -> "Settings saved.".equals(ShadowToast.getTextOfLatestToast()));
        String me = me();
        // Checks the three profile fields side by side in the server's JSON, in the order it
        // writes them.
        assertTrue(me, me.contains("\"userName\":\"annie.leigh\",\"firstName\":\"Annie\",\"lastName\":\"Leigh\""));
        // Logging in with the new password proves the server stored it, not just the profile
        // fields.
        assertTrue(HomeFeedTest.premiumLogIn("ann.lee@example.com", "new-secret").contains("\"accessToken\""));

        // Opening settings again from the same home screen must show the saved values, not the
        // ones the screen first loaded.
        SettingsActivity again = openSettings();
        assertEquals("Annie", field(again, R.id.jumpsiteSettingsFirstNameEditText).getText().toString());
        assertEquals("Leigh", field(again, R.id.jumpsiteSettingsLastNameEditText).getText().toString());
        assertEquals("annie.leigh", field(again, R.id.jumpsiteSettingsUsernameEditText).getText().toString());
    }

    @Test
    public void settingsKeepThePasswordWhenItIsLeftEmptyAndShowTheServersRefusal() {
        openHome();
        SettingsActivity settings = openSettings();

        field(settings, R.id.jumpsiteSettingsFirstNameEditText).setText("Annie");
        // Only the first name changed; the password field stays empty.
        settings.findViewById(R.id.jumpsiteSettingsSaveButton).performClick();
        TestBackend.waitUntil("the saved settings", () -> "Settings saved.".equals(ShadowToast.getTextOfLatestToast()));
        // The old password still logs in, so an empty password field leaves it unchanged.
        assertTrue(HomeFeedTest.premiumLogIn("ann.lee@example.com", "ann-secret").contains("\"accessToken\""));

        // Another member already uses this username, so the server refuses the save.
        field(settings, R.id.jumpsiteSettingsUsernameEditText).setText("ben.ortiz");
        settings.findViewById(R.id.jumpsiteSettingsSaveButton).performClick();
        TestBackend.waitUntil("the refusal", () -> "The username is already taken.".equals(ShadowToast.getTextOfLatestToast()));
        // The profile on the server keeps the old username after the refusal.
        assertTrue(me().contains("\"userName\":\"ann.lee\""));
    }

    @Test
    public void settingsChangeTheAvatar() throws Exception {
        openHome();
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.jumpsiteSettingsAvatarButton).performClick();
        // The avatar button starts a picker for result; the recorded intent must be a pick action.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the picker as if a photo file had been chosen, handing back a file URI from the
        // backend's test photo.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestBackend.photo("teal.png", 150 * 1024))));

        TestBackend.waitUntil("the new avatar", () -> "Avatar changed.".equals(ShadowToast.getTextOfLatestToast()));
        // The avatar link must point into the server's uploads path and end with the uploaded
        // file's name.
        assertTrue(me().matches(".*\"avatar\":\\{\"link\":\"[^\"]*/uploads/[^\"]*teal\\.png\".*"));
    }

    @Test
    public void settingsSwitchNotificationsOffAndOn() {
        openHome();
        SettingsActivity settings = openSettings();
        CheckBox notifications = (CheckBox) settings.findViewById(R.id.jumpsiteSettingsNotificationCheckBox);
        // Notifications start switched on.
        assertTrue(notifications.isChecked());

        notifications.performClick();
        // The switch updates the setting held by the AppNetworkManager singleton at once, without
        // a save button.
        assertFalse(com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.isNotificationEnabled());
        // the next visit, even after the app was started again from its cache
        assertTrue(MainActivity.isSessionValid(home));
        // A new settings screen reads the stored state, so the box opens unchecked.
        assertFalse(((CheckBox) openSettings().findViewById(R.id.jumpsiteSettingsNotificationCheckBox)).isChecked());

        notifications = (CheckBox) openSettings().findViewById(R.id.jumpsiteSettingsNotificationCheckBox);
        // Tapping it on a fresh settings screen turns notifications back on, both in the manager
        // and on the next visit.
        notifications.performClick();
        assertTrue(com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.isNotificationEnabled());
        assertTrue(((CheckBox) openSettings().findViewById(R.id.jumpsiteSettingsNotificationCheckBox)).isChecked());
    }
}
