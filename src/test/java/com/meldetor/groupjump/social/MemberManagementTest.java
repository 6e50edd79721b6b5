/*
 * Drives the jumpsite member screen under Robolectric against the test backend. Each test logs a
 * seed account in, opens the jumpsite's feed, picks a menu item to reach the member screen,
 * switches tabs and runs row quick actions. It then checks two things: the rows still shown in the
 * tab's list, and a fresh server read made through the shared network manager. Every helper acts
 * on the activity held in `screen`, so a test that reassigns that field moves all later tab and
 * row lookups to another open member screen. A tab's list is only returned after its first load
 * has finished.
 */
package com.meldetor.groupjump.social;

import static com.meldetor.groupjump.social.JumpsiteScreens.chooseInMenu;
import static com.meldetor.groupjump.social.JumpsiteScreens.chooseQuickAction;
import static com.meldetor.groupjump.social.JumpsiteScreens.confirm;
import static com.meldetor.groupjump.social.JumpsiteScreens.openFeed;
import static com.meldetor.groupjump.social.JumpsiteScreens.openJumpsites;
import static com.meldetor.groupjump.social.JumpsiteScreens.popup;
import static com.meldetor.groupjump.social.JumpsiteScreens.rows;
import static com.meldetor.groupjump.social.JumpsiteScreens.server;
import static com.meldetor.groupjump.social.JumpsiteScreens.tapRow;
import static com.meldetor.groupjump.social.JumpsiteScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldetor.TestBackend;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * Job: the member screen of a jumpsite, its tabs and the quick actions of their rows. In the seed
 * Ann owns Blue Cove Crew (js1; Ben administrator, Cara member, Dan asks to join, erin.fox is
 * invited); Ben owns Blue Cove Regatta (js2; Dan blocked) and Blue Cove Notices (js3; Ann and Cara
 * members, Dan referred by Cara).
 */
@RunWith(RobolectricTestRunner.class)
public class MemberManagementTest {

    /**
     * The app-wide network manager. The `server(...)` lambdas hand a callback to its getters, so
     * assertions read the backend's current state rather than what the screen shows.
     */
    private static final AppNetworkManager APP = AppNetworkManager.sharedInstance;

    /**
     * The member screen that `tabTitles` and `tab` work on. It is set by `open` and reassigned
     * directly when a test switches between two screens.
     */
    private GroupMemberManagementFragmentActivity screen;

    /** Logs the member in and opens the member screen from the jumpsite's menu. */
    private void open(String email, String password, String jumpsite, String menuItem) {
        // Read inside out: log in and list the jumpsites, open the named jumpsite's feed, then
        // choose the menu item. The item differs by role ("Manage Members" against "View
        // Members").
        screen = chooseInMenu(openFeed(openJumpsites(email, password), jumpsite), menuItem);
    }

    /**
     * Returns the tab captions in on-screen order. The first child of the swipey tab view is taken
     * as the strip that holds one view per tab. The order matters because `tab` uses a caption's
     * position as the pager index.
     */
    private List<String> tabTitles() {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.memberManagementSwipeyTab)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(texts(tabs.getChildAt(i)));
        }
        return titles;
    }

    /** Taps the tab and returns its list once its people have come from the server. */
    private ListView tab(String title) {
        // An unknown title gives -1 here. `getChildAt(-1)` then returns null and the click below
        // throws, so a misspelt title fails at once.
        int index = tabTitles().indexOf(title);
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.memberManagementSwipeyTab)).getChildAt(0)).getChildAt(index).performClick();
        // Runs the queued main-thread work so the click's page change has happened before the
        // pager is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.memberManagementPager);
        // Confirms that tab order and page order agree, so the fragment looked up next belongs to
        // the tapped tab.
        assertEquals(index, pager.getCurrentItem());
        // Pages added by a `FragmentPagerAdapter` are tagged "android:switcher:<pager
        // id>:<position>". For example, index 2 finds the third tab's page.
        final ListFragment page = (ListFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.memberManagementPager + ":" + index);
        // Without this wait, `rows(...)` could read an empty list before the server's answer
        // arrives. The title is used only as the label of the wait.
        TestBackend.waitUntil(title, () -> page.getView().findViewById(R.id.fragmentJumperListInitialLoadingIndicator)
                .getVisibility() == View.GONE);
        // The returned list stays live: tests keep it and read it again after each action to see
        // the screen's updates.
        return page.getListView();
    }

    /**
     * Returns the newest mail in the backend outbox, or null while it is empty. This lets callers
     * wait for a mail to arrive.
     */
    private static ReplacementServer.Mail lastMail() {
        List<ReplacementServer.Mail> outbox = JumpsiteScreens.backend.getOutbox();
        return outbox.isEmpty() ? null : outbox.get(outbox.size() - 1);
    }

    @Test
    public void anOwnerSeesEveryTabWithItsPeopleFromTheServer() {
        open("ann.lee@example.com", "ann-secret", "Blue Cove Crew", "Manage Members");

        assertEquals(Arrays.asList("Jumpsite Members", "Blocked Members", "Pending Invitation", "Pending Referrals",
                "Pending Requests"), tabTitles());
        assertEquals(Arrays.asList("Ann Lee", "Ben Ortiz", "Cara Singh"), rows(tab("Jumpsite Members")));
        assertEquals(Collections.emptyList(), rows(tab("Blocked Members")));
        assertEquals(Arrays.asList("erin.fox@example.com"), rows(tab("Pending Invitation")));
        assertEquals(Collections.emptyList(), rows(tab("Pending Referrals")));
        assertEquals(Arrays.asList("Dan Wu"), rows(tab("Pending Requests")));
    }

    @Test
    public void aSecondMemberScreenLeavesTheFirstWithItsOwnJumpsite() {
        open("ben.ortiz@example.com", "ben-secret", "Blue Cove Crew", "Manage Members");
        // Keeps the first screen, which belongs to js1, so it can be checked after a second screen
        // for js3 has been opened.
        GroupMemberManagementFragmentActivity crew = screen;
        screen = chooseInMenu(openFeed(JumpsiteScreens.reopenJumpsites(), "Blue Cove Notices"), "Manage Members");
        // The js3 screen shows its referral, which proves the second screen loaded its own
        // jumpsite.
        assertEquals(Arrays.asList("Dan Wu"), rows(tab("Pending Referrals")));

        // Points the helpers back at the first screen. Its requests tab still shows js1's request
        // and its referrals tab stays empty, so opening the second screen did not change the first
        // one's jumpsite.
        screen = crew;
        assertEquals(Arrays.asList("Dan Wu"), rows(tab("Pending Requests")));
        assertEquals(Collections.emptyList(), rows(tab("Pending Referrals")));
    }

    @Test
    public void membersAreBlockedAtOnceAndRemovedOnlyOnceConfirmed() {
        open("ann.lee@example.com", "ann-secret", "Blue Cove Crew", "Manage Members");
        ListView members = tab("Jumpsite Members");

        // her own row offers her nothing
        tapRow(members, "Ann Lee");
        // `popup()` returning null means tapping the member's own row opened no quick-action menu.
        assertNull(popup());

        tapRow(members, "Cara Singh");
        // Block has no confirmation step: the row leaves the members tab at once and the server
        // lists the person as blocked.
        chooseQuickAction("Block");
        assertEquals(Arrays.asList("Ann Lee", "Ben Ortiz"), rows(members));
        assertEquals(Arrays.asList("Cara Singh"), server(done -> APP.getBlockedMembers(done, "js1")));

        tapRow(members, "Ben Ortiz");
        chooseQuickAction("Remove");
        // Declining the confirmation keeps the row. The next three steps then remove it with a
        // confirmed dialog.
        confirm("Remove Member", false);
        assertEquals(Arrays.asList("Ann Lee", "Ben Ortiz"), rows(members));

        tapRow(members, "Ben Ortiz");
        chooseQuickAction("Remove");
        confirm("Remove Member", true);
        assertEquals(Arrays.asList("Ann Lee"), rows(members));
        // The server's member list matches the screen, so the removal reached the backend and not
        // just the adapter.
        assertEquals(Arrays.asList("Ann Lee"), server(done -> APP.getGroupMembers(done, "js1")));
    }

    @Test
    public void aBlockedMemberIsUnblocked() {
        open("ben.ortiz@example.com", "ben-secret", "Blue Cove Regatta", "Manage Members");
        ListView blocked = tab("Blocked Members");
        assertEquals(Arrays.asList("Dan Wu"), rows(blocked));

        tapRow(blocked, "Dan Wu");
        chooseQuickAction("Unblock");
        assertEquals(Collections.emptyList(), rows(blocked));
        // Uses `contains` because only the unblocked person's return to the member list is in
        // question, not the whole list.
        assertTrue(server(done -> APP.getGroupMembers(done, "js2")).contains("Dan Wu"));
    }

    @Test
    public void aBlockedMemberIsRemovedOnceConfirmed() {
        open("ben.ortiz@example.com", "ben-secret", "Blue Cove Regatta", "Manage Members");
        ListView blocked = tab("Blocked Members");

        tapRow(blocked, "Dan Wu");
        chooseQuickAction("Remove");
        confirm("Remove Member", true);
        assertEquals(Collections.emptyList(), rows(blocked));
        // After a confirmed removal the server's blocked list for js2 is empty too, not just the
        // tab.
        assertEquals(Collections.emptyList(), server(done -> APP.getBlockedMembers(done, "js2")));
    }

    @Test
    public void anInvitationIsSentAgainOrRemovedOnceConfirmed() {
        open("ann.lee@example.com", "ann-secret", "Blue Cove Crew", "Manage Members");
        ListView invited = tab("Pending Invitation");

        tapRow(invited, "erin.fox@example.com");
        chooseQuickAction("Reinvite");
        // The invitation mail is waited for, because it may reach the outbox after the action
        // returns.
        TestBackend.waitUntil("the invitation mail", () -> lastMail() != null);
        assertEquals("erin.fox@example.com", lastMail().to);
        assertEquals("Invitation to Blue Cove Crew", lastMail().subject);
        // Reinviting leaves the pending invitation in place, so the row stays.
        assertEquals(Arrays.asList("erin.fox@example.com"), rows(invited));

        tapRow(invited, "erin.fox@example.com");
        chooseQuickAction("Remove");
        confirm("Remove Invitation", true);
        assertEquals(Collections.emptyList(), rows(invited));
        // A confirmed removal clears the invitation on the server as well.
        assertEquals(Collections.emptyList(), server(done -> APP.getPendingInvitations(done, "js1")));
    }

    @Test
    public void aReferredPersonIsInvitedByEmail() {
        open("ben.ortiz@example.com", "ben-secret", "Blue Cove Notices", "Manage Members");
        ListView referred = tab("Pending Referrals");
        assertEquals(Arrays.asList("Dan Wu"), rows(referred));

        tapRow(referred, "Dan Wu");
        chooseQuickAction("Invite");
        // Inviting moves the person out of the referrals tab. On the server they appear as a
        // pending invitation for js3, and a mail goes to their address.
        assertEquals(Collections.emptyList(), rows(referred));
        assertEquals(Arrays.asList("Dan Wu"), server(done -> APP.getPendingInvitations(done, "js3")));
        // Read without waiting, after the server read above has returned.
        assertEquals("dan.wu@example.com", lastMail().to);
    }

    @Test
    public void aReferralIsIgnoredOnceConfirmed() {
        open("ben.ortiz@example.com", "ben-secret", "Blue Cove Notices", "Manage Members");
        ListView referred = tab("Pending Referrals");

        tapRow(referred, "Dan Wu");
        chooseQuickAction("Ignore");
        confirm("Ignore Referral", true);
        assertEquals(Collections.emptyList(), rows(referred));
        assertEquals(Collections.emptyList(), server(done -> APP.getPendingReferrals(done, "js3")));
        // The invitations list is checked too, to show that ignoring a referral does not invite
        // the person.
        assertEquals(Collections.emptyList(), server(done -> APP.getPendingInvitations(done, "js3")));
    }

    @Test
    public void anAdministratorAcceptsAJoinRequest() {
        open("ben.ortiz@example.com", "ben-secret", "Blue Cove Crew", "Manage Members");
        ListView requests = tab("Pending Requests");

        tapRow(requests, "Dan Wu");
        chooseQuickAction("Accept");
        assertEquals(Collections.emptyList(), rows(requests));
        assertTrue(server(done -> APP.getGroupMembers(done, "js1")).contains("Dan Wu"));
    }

    @Test
    public void aJoinRequestIsRejectedOnlyOnceConfirmed() {
        open("ann.lee@example.com", "ann-secret", "Blue Cove Crew", "Manage Members");
        ListView requests = tab("Pending Requests");

        tapRow(requests, "Dan Wu");
        chooseQuickAction("Reject");
        // Declining leaves the request. A confirmed reject then removes it.
        confirm("Reject Member Request", false);
        assertEquals(Arrays.asList("Dan Wu"), rows(requests));

        tapRow(requests, "Dan Wu");
        chooseQuickAction("Reject");
        confirm("Reject Member Request", true);
        assertEquals(Collections.emptyList(), rows(requests));
        assertEquals(Collections.emptyList(), server(done -> APP.getPendingMemberRequests(done, "js1")));
        // The member list is unchanged after the reject, so rejecting a request does not add the
        // person.
        assertEquals(Arrays.asList("Ann Lee", "Ben Ortiz", "Cara Singh"), server(done -> APP.getGroupMembers(done, "js1")));
    }

    @Test
    public void aPlainMemberOnlyViewsTheMembersWithoutActions() {
        // "View Members" is the menu item used for a plain member of js3.
        open("ann.lee@example.com", "ann-secret", "Blue Cove Notices", "View Members");
        // A plain member gets only one tab, where the owner in the first test gets five.
        assertEquals(Arrays.asList("Jumpsite Members"), tabTitles());
        ListView members = tab("Jumpsite Members");
        assertEquals(Arrays.asList("Ann Lee", "Ben Ortiz", "Cara Singh"), rows(members));

        tapRow(members, "Ben Ortiz");
        // Tapping another member's row opens no quick-action menu for a plain member.
        assertNull(popup());
    }
}
