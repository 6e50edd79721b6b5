/*
 * Drives a contact's card, opened from the card panel, under Robolectric against the test backend.
 * It checks the card's fields and the drawn card, then each Options action. Each test opens the
 * card through CardScreens.openContact and taps Options items with CardScreens.choose. It then
 * waits with TestBackend.waitUntil for the asynchronous result before asserting. Results are read
 * either from the screens or from the server's contact lists, fetched through the app's own
 * network manager by CardScreens.contacts. Failure cases run their taps inside
 * TestBackend.withNoNetwork, and the assertions placed after that block run outside it.
 */
package com.meldetor.groupjump.cards;

import static com.meldetor.groupjump.cards.CardScreens.ALL;
import static com.meldetor.groupjump.cards.CardScreens.choose;
import static com.meldetor.groupjump.cards.CardScreens.contacts;
import static com.meldetor.groupjump.cards.CardScreens.field;
import static com.meldetor.groupjump.cards.CardScreens.openCardPanel;
import static com.meldetor.groupjump.cards.CardScreens.openContact;
import static com.meldetor.groupjump.cards.CardScreens.options;
import static com.meldetor.groupjump.cards.CardScreens.rows;
import static com.meldetor.groupjump.cards.CardScreens.showTab;
import static com.meldetor.groupjump.cards.CardScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.FlowSlidingActivity;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.models.cards.ContactCard.ContactStatus;
import com.meldetor.groupjump.models.social.updates.Update;
import com.meldetor.groupjump.social.ContactUpdatesActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A contact's card, opened from the card panel, and its Options. */
@RunWith(RobolectricTestRunner.class)
public class ContactCardTest {

    /**
     * TestBackend.start runs before every test, so each test begins from the server's seeded
     * state. The counts and lists asserted below rely on it, such as a favourite list holding one
     * contact until a test changes it.
     */
    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void contactRowShowsTheCardTheContactGaveAndItsFields() {
        // openContact returns only once the company field has text, so the field assertions below
        // read loaded values rather than the empty layout.
        ContactCardDetailsActivity card = openContact("ann.lee@example.com", "ann-secret", "Cara Singh");

        assertEquals("Cara Singh", field(card, R.id.etFullName));
        assertEquals("cara.singh@example.com", field(card, R.id.etEmail));
        assertEquals("Cove Physio", field(card, R.id.etCompany));
        assertEquals("Physiotherapist", field(card, R.id.etPosition));
        assertEquals("8 Harbour Street, Blue Cove", field(card, R.id.etAddress));
        assertEquals("555 0103", field(card, R.id.etLandline));
        assertEquals("555 0131", field(card, R.id.etMobile1));
        // The card drawn into the placeholder is taken as the placeholder's last child, read
        // through lastChild at the end of the class.
        View drawn = lastChild((ViewGroup) card.findViewById(R.id.cardDetailsCardPlaceholder));
        assertEquals("Cove Physio", text(drawn, R.id.tvCompany));
        assertEquals(0xFFFDD835, ((ColorDrawable) drawn.getBackground()).getColor()); // design04
        // These are the Options for a contact who is neither favourite nor blocked. The first and
        // fifth labels flip to Unfavorite and Unblock once those flags are set, as the next test
        // checks.
        assertEquals(Arrays.asList("Favorite", "View Updates", "Refer", "Re-assign Card", "Block", "Remove"), options(card));
    }

    @Test
    public void favoriteAndBlockFlipTheFlagsAndToggleThemOnTheServer() {
        // The server is polled by status after each choice because the toggles reach it
        // asynchronously, and the menu is checked only after both waits pass.
        ContactCardDetailsActivity card = openContact("ann.lee@example.com", "ann-secret", "Cara Singh");

        choose(card, "Favorite");
        TestBackend.waitUntil("Cara among the favourites", () -> contacts(ContactStatus.favorite).contains("Cara Singh"));
        choose(card, "Block");
        TestBackend.waitUntil("Cara blocked", () -> contacts(ContactStatus.blocked).contains("Cara Singh"));
        assertEquals(Arrays.asList("Unfavorite", "View Updates", "Refer", "Re-assign Card", "Unblock", "Remove"), options(card));

        choose(card, "Unblock");
        // After Unblock the blocked list is empty again. The favourite list still holds the seeded
        // favourite plus this contact, so unblocking did not undo the favourite.
        TestBackend.waitUntil("Cara unblocked", () -> contacts(ContactStatus.blocked).isEmpty());
        assertEquals(Arrays.asList("Ben Ortiz", "Cara Singh"), contacts(ContactStatus.favorite));
    }

    @Test
    public void aFavoriteOrBlockThatFailsKeepsTheMenuAndSaysSo() {
        ContactCardDetailsActivity card = openContact("ann.lee@example.com", "ann-secret", "Cara Singh");
        // Both requests fail inside withNoNetwork. ShadowToast.reset clears the first toast so
        // that the second wait sees the block's own failure toast, not the leftover favourite one.
        TestBackend.withNoNetwork(() -> {
            choose(card, "Favorite");
            TestBackend.waitUntil("the favorite's failure", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Error Updating Card.", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            choose(card, "Block");
            TestBackend.waitUntil("the block's failure", () -> ShadowToast.getTextOfLatestToast() != null);
        });

        // After both failures the menu still offers Favorite and Block, and the server's favourite
        // list still holds only the seeded entry. So the flags change only on a successful answer.
        assertEquals(Arrays.asList("Favorite", "View Updates", "Refer", "Re-assign Card", "Block", "Remove"), options(card));
        assertEquals(Arrays.asList("Ben Ortiz"), contacts(ContactStatus.favorite));
    }

    @Test
    public void viewUpdatesListsTheContactsUpdatesReloadsThemOnAPullAndOlderOnesAtTheEnd() {
        // Logs the other member in directly against the server and cuts the access token out of
        // the JSON reply. The regex keeps only its first capture group, the token's value.
        String ben = TestBackend.call("POST /v1/login", "email", "ben.ortiz@example.com", "password", "ben-secret",
                "appId", "groupjump-android", "secret", "gj-5e1f0c7a").replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1");
        // Nine new updates plus one older seeded update fill the ten rows awaited below, newest
        // first.
        for (int i = 1; i <= 9; i++) {
            TestBackend.call("POST /v1/updates", "access_token", ben, "message", "Boat check " + i);
        }
        ContactCardDetailsActivity card = openContact("ann.lee@example.com", "ann-secret", "Ben Ortiz");

        choose(card, "View Updates");
        ContactUpdatesActivity updates = TestBackend.next(card);
        // The updates view wraps the real ListView, which is found inside it under
        // android.R.id.list.
        final ListView list = (ListView) updates.findViewById(R.id.updatesListView).findViewById(android.R.id.list);
        TestBackend.waitUntil("Ben's updates", () -> list.getAdapter() != null && updateMessages(list).size() == 10);
        assertEquals("Boat check 9", updateMessages(list).get(0));

        // a pull reloads the latest, and its spinner stops
        TestBackend.call("POST /v1/updates", "access_token", ben, "message", "Boat check 10");
        final PullToRefreshListView pull = (PullToRefreshListView) updates.findViewById(R.id.updatesListView);
        TestBackend.pullDown(pull);
        // The wait is on isRefreshing turning false, so passing it also shows that the pull's
        // spinner stopped. The tenth post then heads the list while the count stays at ten.
        TestBackend.waitUntil("the reloaded updates", () -> !pull.isRefreshing());
        assertEquals("Boat check 10", updateMessages(list).get(0));
        assertEquals(10, updateMessages(list).size());

        // the end of the list brings the older ones
        TestBackend.scrollToEnd(list);
        // Scrolling to the end adds the two older updates, giving twelve. The last one, at index
        // 11, is the oldest seeded update.
        TestBackend.waitUntil("the older updates", () -> updateMessages(list).size() == 12);
        assertEquals("Thanks to everyone who helped at the open day.", updateMessages(list).get(11));
    }

    /**
     * Reads the adapter rather than the list's child views, so updates scrolled off screen are
     * counted too. Any adapter item that is not an Update is skipped.
     */
    private static List<String> updateMessages(ListView list) {
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Update) {
                messages.add(((Update) item).getMessage());
            }
        }
        return messages;
    }

    @Test
    public void referSendsTheContactToAnotherContact() {
        // The member refers one contact to another of their own contacts.
        ContactCardDetailsActivity card = openContact("ben.ortiz@example.com", "ben-secret", "Abe Ross");

        choose(card, "Refer");
        ReferContactActivity refer = TestBackend.next(card);
        ListView list = refer.getListView();
        // The refer list holds the member's other contacts and leaves out the one being referred,
        // so two rows remain.
        TestBackend.waitUntil("Ben's other contacts", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Ann Lee", "Cara Singh"), rows(list));
        // Taps the second row, which asks for confirmation by the chosen contact's name before
        // anything is sent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Refer this contact to Cara Singh?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestBackend.waitUntil("the referral", refer::isFinishing);
        assertEquals("Contact referred.", ShadowToast.getTextOfLatestToast());
        // Logs in as the recipient, whose pending contacts then show the referred contact, so the
        // referral reached the server as a pending connection.
        TestBackend.logInGroupJump("cara.singh@example.com", "cara-secret");
        assertEquals(Collections.singletonList("Abe Ross"), contacts(ContactStatus.pending));
    }

    @Test
    public void referringToSomeoneAlreadyConnectedIsRefused() {
        ContactCardDetailsActivity card = openContact("ann.lee@example.com", "ann-secret", "Ben Ortiz");

        choose(card, "Refer");
        ReferContactActivity refer = TestBackend.next(card);
        ListView list = refer.getListView();
        // Only one other contact is offered here, and that contact is already connected to the one
        // being referred.
        TestBackend.waitUntil("Ann's other contacts", () -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestBackend.waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("They are already connected.", ShadowToast.getTextOfLatestToast());
        // The refused referral leaves the refer screen open, unlike the successful case, which
        // finishes it.
        assertFalse(refer.isFinishing());
    }

    @Test
    public void reassignCardGivesTheContactThePickedCard() {
        ContactCardDetailsActivity card = openContact("ann.lee@example.com", "ann-secret", "Cara Singh");

        choose(card, "Re-assign Card");
        MyCardPickerActivity picker = TestBackend.next(card);
        ListView list = picker.getListView();
        // The picker lists the member's own cards: Work and Personal.
        TestBackend.waitUntil("Ann's cards", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Work", "Personal"), rows(list));
        View assign = picker.findViewById(R.id.myCardPickerActionBar).findViewById(R.id.headerViewActionBarMenu1);
        // Tapping assign before any row is selected only shows a prompt. The second tap, after row
        // 0 is picked, assigns that card.
        assign.performClick();
        assertEquals("Please Select a Card to Assign", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assign.performClick();

        TestBackend.waitUntil("the card assigned", picker::isFinishing);
        // Cara now holds Ann's Work card rather than her Personal one.
        ContactCardDetailsActivity ann = openContact("cara.singh@example.com", "cara-secret", "Ann Lee");
        assertEquals("Blue Cove Rowing Club", field(ann, R.id.etCompany));
    }

    @Test
    public void removeConfirmedRemovesTheContactFromTheLists() {
        ContactCardDetailsActivity card = openContact("ann.lee@example.com", "ann-secret", "Cara Singh");

        choose(card, "Remove");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to Remove this Card?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming shows a progress dialog and then a result dialog. The wait skips both the
        // confirmation and any ProgressDialog, so it stops on the result.
        TestBackend.waitUntil("the removal", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection Removed.", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK on the result dialog closes the card screen.
        TestBackend.waitUntil("the card closed", card::isFinishing);

        FlowSlidingActivity flow = openCardPanel("ann.lee@example.com", "ann-secret");
        // A fresh card panel no longer lists the removed contact.
        assertEquals(Arrays.asList("Ann Lee", "Ben Ortiz"), rows(showTab(flow, ALL)));
    }

    @Test
    public void aRemovalTheNetworkFailsShowsItsErrorOnce() {
        ContactCardDetailsActivity card = openContact("ann.lee@example.com", "ann-secret", "Cara Singh");

        choose(card, "Remove");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        TestBackend.withNoNetwork(() -> {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestBackend.waitUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        });
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error Removing Card.", shadowOf(error).getMessage().toString());
        // Idling the main looper runs any posted work. The error dialog is still the latest one
        // afterwards, so the failure raised a single dialog, and the card stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(card.isFinishing());
    }

    private static View lastChild(ViewGroup group) {
        return group.getChildAt(group.getChildCount() - 1);
    }
}
