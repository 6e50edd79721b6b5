/*
 * Tests the notifications screen under Robolectric against the test backend. `setUp` logs in,
 * opens the screen from the flow menu and waits for the first ten rows. The tests check order and
 * paging, pull-to-refresh answered with an HTML page, that tapping a notification opens its post's
 * feed or its conversation, and that the notification and jumper parsers work without a stored
 * user.
 */
package com.meldetor.groupjump.social;

import static com.meldetor.groupjump.social.SocialScreens.dataRows;
import static com.meldetor.groupjump.social.SocialScreens.pullList;
import static com.meldetor.groupjump.social.SocialScreens.rowText;
import static com.meldetor.groupjump.social.SocialScreens.rowWith;
import static com.meldetor.groupjump.social.SocialScreens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.BaseNotification;
import com.meldetor.groupjump.models.social.groups.Jumper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: Notifications lists them and opens what each one is about. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private NotificationsActivity notifications;
    private ListView list;

    @Before
    public void setUp() {
        SocialScreens.logInAnn();
        notifications = SocialScreens.openFromFlowMenu(R.id.flowMenuNotificationsLayout);
        list = pullList(notifications, R.id.notificationsListView);
        // The first page holds ten notifications.
        waitForRows(list, 10);
    }

    @Test
    public void listsNewestFirstAndScrollingToTheEndAppendsOlderOnes() {
        assertEquals(10, dataRows(list));
        // Row text is the sender, the action and the relative time, joined by "|".
        assertTrue(rowText(list, 0), rowText(list, 0).startsWith("Ben Ortiz|posted on Blue Cove Crew|30 minutes ago"));
        assertTrue(rowText(list, 1), rowText(list, 1).startsWith("Ben Ortiz|sent you a private message.|1 hour ago"));

        TestBackend.scrollToEnd(list);
        // Reaching the end loads eight older notifications, so 10 + 8 = 18 rows.
        waitForRows(list, 18);

        assertEquals(18, dataRows(list));
        assertTrue(rowText(list, 10), rowText(list, 10).startsWith("Ben Ortiz|posted on Blue Cove Crew|a day ago"));
        // The oldest notification ends up last, at index 17.
        assertTrue(rowText(list, 17), rowText(list, 17).startsWith("Ben Ortiz|has a new contact."));
    }

    @Test
    public void anErrorPageInPlaceOfTheListEndsThePullAndKeepsTheRows() {
        final PullToRefreshListView pull = (PullToRefreshListView) notifications.findViewById(R.id.notificationsListView);
        // Both a 200 and a 500 status carry an HTML page where the list expects JSON.
        for (final int status : new int[] {200, 500}) {
            TestBackend.answerWithHtmlPage(status);
            // Pulls again until a refresh is seen running, since a single pull may not start one
            // at once.
            TestBackend.waitUntil("the refresh", () -> {
                TestBackend.pullDown(pull);
                return pull.isRefreshing();
            });
            TestBackend.waitUntil("the refresh to end on a " + status + " page", () -> !pull.isRefreshing());
            // The ten rows already shown are kept after the failed refresh.
            assertEquals(10, dataRows(list));
        }
    }

    @Test
    public void postNotificationOpensThatPostsJumpsiteFeed() {
        SocialScreens.tapRow(list, rowWith(list, "posted on Blue Cove Notices"));
        GroupFeedsActivity feed = TestBackend.next(notifications);

        // The feed screen stays open, so the tap led to a usable screen rather than one that
        // closed itself.
        assertFalse(feed.isFinishing());
        assertEquals("Blue Cove Notices", ((TextView) feed.findViewById(R.id.userFullName)).getText().toString());
        ListView posts = pullList(feed, R.id.groupFeedsListView);
        // Waits for the jumpsite's three posts before checking the newest.
        waitForRows(posts, 3);
        assertTrue(rowText(posts, 0).contains("Clubhouse closed on Monday for maintenance."));
    }

    @Test
    public void messageNotificationOpensItsConversation() {
        SocialScreens.tapRow(list, rowWith(list, "Cara Singh|sent you a private message."));
        MessageDetailsActivity conversation = TestBackend.next(notifications);

        assertEquals("Cara Singh", ((TextView) conversation.findViewById(R.id.messageDetailsRecipientTextView)).getText().toString());
        ListView messages = (ListView) conversation.findViewById(R.id.messageDetailsListView);
        // The conversation loads its two messages, oldest first.
        waitForRows(messages, 2);
        assertEquals(2, dataRows(messages));
        assertTrue(rowText(messages, 0).contains("Team dinner after the regatta?"));
        assertTrue(rowText(messages, 1).contains("Good idea, I'll book a table."));
    }

    @Test
    public void postNotificationsParseWithNoStoredUserAndJumperImagesInAList() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the stored user info and the manager's user, so the notifications are parsed with
        // no user at all.
        context.getSharedPreferences("com.meldetor.groupjump", Context.MODE_PRIVATE).edit().remove("userInfo").commit();
        AppNetworkManager.sharedInstance.setUser(null);
        // `TestBackend.answer` runs the getter with a callback and returns what it delivers, here
        // the parsed notification list.
        ArrayList<?> parsed = (ArrayList<?>) TestBackend.answer(AppNetworkManager.sharedInstance::getLatestNotifications);
        assertEquals("Ben Ortiz", ((BaseNotification) parsed.get(0)).getName());

        Jumper jumper = new Jumper();
        // Feeds a jumper whose `images` is an empty array. The name and avatar must still be read.
        URLRequestParser.sharedInstance.parseJumperInfo((StringMap<?>) new Gson().fromJson(
                "{\"id\":\"j2\",\"firstName\":\"Ben\",\"lastName\":\"Ortiz\",\"avatar\":\"coral\",\"images\":[]}", Object.class), jumper);
        assertEquals("Ben Ortiz coral", jumper.getFullName() + " " + jumper.getAvatar());
    }
}
