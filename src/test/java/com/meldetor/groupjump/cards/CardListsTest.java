/*
 * Exercises the card panel reached from the Flow, through the CardScreens helpers. It covers the
 * ALL, FAVOURITES and PREMIUM tabs, the member's own card details and a membership card's details,
 * against the members seeded in TestBackend. In each list checked here the member's own card comes
 * first, and ALL then lists contacts from A to Z. Other tests recreate CardListContainerActivity
 * and CardListActivity to check that each keeps one list fragment. One test destroys a panel
 * before its failed requests answer, to check that the loading indicator then ends up hidden.
 */
package com.meldetor.groupjump.cards;

import static com.meldetor.groupjump.cards.CardScreens.ALL;
import static com.meldetor.groupjump.cards.CardScreens.FAVOURITES;
import static com.meldetor.groupjump.cards.CardScreens.PREMIUM;
import static com.meldetor.groupjump.cards.CardScreens.field;
import static com.meldetor.groupjump.cards.CardScreens.open;
import static com.meldetor.groupjump.cards.CardScreens.openCardPanel;
import static com.meldetor.groupjump.cards.CardScreens.rows;
import static com.meldetor.groupjump.cards.CardScreens.showTab;
import static com.meldetor.groupjump.cards.CardScreens.text;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meldetor.TestBackend;
import com.meldetor.groupjump.FlowSlidingActivity;
import com.meldetor.groupjump.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Flow's card panel: its three lists, the member's own cards and a membership card. */
@RunWith(RobolectricTestRunner.class)
public class CardListsTest {

    @Before
    public void setUp() {
        // Starts the backend before each test; the tests then log in either through openCardPanel
        // or directly.
        TestBackend.start();
    }

    @Test
    public void tabsListContactsFavouritesAndMembershipCardsUnderTheOwnCard() {
        // openCardPanel logs the member in and returns the Flow with its card panel open.
        FlowSlidingActivity flow = openCardPanel("ann.lee@example.com", "ann-secret");

        assertEquals(Arrays.asList("Ann Lee", "Ben Ortiz", "Cara Singh"), rows(showTab(flow, ALL)));
        assertEquals(Arrays.asList("Ann Lee", "Ben Ortiz"), rows(showTab(flow, FAVOURITES)));
        // PREMIUM lists the own card and then each membership card by its club's name.
        assertEquals(Arrays.asList("Ann Lee", "Blue Cove Rowing Club"), rows(showTab(flow, PREMIUM)));
    }

    @Test
    public void contactsAreSortedAtoZBelowTheOwnCard() {
        // the server lists Ben's contacts as Ann, Cara, Abe
        FlowSlidingActivity flow = openCardPanel("ben.ortiz@example.com", "ben-secret");

        // Sorting goes by the whole name, so Abe comes before Ann ("b" sorts before "n") even
        // though the server sent Ann first.
        assertEquals(Arrays.asList("Ben Ortiz", "Abe Ross", "Ann Lee", "Cara Singh"), rows(showTab(flow, ALL)));
    }

    @Test
    public void aMemberWithoutContactsOrMembershipsSeesOnlyTheOwnCard() {
        FlowSlidingActivity flow = openCardPanel("dan.wu@example.com", "dan-secret");

        // With no contacts and no memberships, every tab still shows the own card alone.
        assertEquals(Arrays.asList("Dan Wu"), rows(showTab(flow, ALL)));
        assertEquals(Arrays.asList("Dan Wu"), rows(showTab(flow, FAVOURITES)));
        assertEquals(Arrays.asList("Dan Wu"), rows(showTab(flow, PREMIUM)));
    }

    @Test
    public void rotatedCardListScreensKeepOneListEachAndShowItsRows() {
        TestBackend.logInGroupJump("ann.lee@example.com", "ann-secret");
        ActivityController<CardListContainerActivity> panel = Robolectric.buildActivity(CardListContainerActivity.class).setup();
        // Showing a tab first means there is a tab fragment for the recreate to restore.
        showTab(panel.get(), ALL);
        panel.recreate();
        // Exactly one is expected: a restored fragment plus a freshly added one would count 2.
        assertEquals(1, count(panel.get(), CardListContainerActivity.CardListTabFragment.class));
        assertEquals(Arrays.asList("Ann Lee", "Ben Ortiz", "Cara Singh"), rows(showTab(panel.get(), ALL)));

        ActivityController<CardListActivity> contacts = Robolectric.buildActivity(CardListActivity.class).setup();
        contacts.recreate();
        assertEquals(1, count(contacts.get(), CardListActivity.MenuFragment.class));
    }

    @Test
    public void aCardPanelClosedBeforeItsFailedRequestsAnswerIsLeftAlone() throws Exception {
        TestBackend.logInGroupJump("ann.lee@example.com", "ann-secret");
        // A one-element array lets the lambda store the view, since a local variable captured by a
        // lambda must be effectively final.
        final View[] loading = new View[1];
        // the card requests fail only after the panel is gone
        TestBackend.failAfter(() -> {
            ActivityController<CardListContainerActivity> panel = Robolectric.buildActivity(CardListContainerActivity.class).setup();
            loading[0] = panel.get().findViewById(R.id.cardListLoadingIndicator);
            // The indicator is visible while the card requests are still pending.
            assertEquals(View.VISIBLE, loading[0].getVisibility());
            // The panel is destroyed inside the block, before the failure reaches it.
            panel.pause().stop().destroy();
        });
        // After the failed answer the indicator of the destroyed panel is hidden.
        TestBackend.waitUntil("the failed request's answer", () -> loading[0].getVisibility() == View.GONE);
    }

    private static int count(FragmentActivity activity, Class<?> type) {
        int count = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // isInstance also counts subclasses of the given type.
            count += type.isInstance(fragment) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void ownCardShowsTheMembersCardsEachInItsDesign() {
        FlowSlidingActivity flow = openCardPanel("ann.lee@example.com", "ann-secret");
        // open taps the row named "Ann Lee" and returns the details screen it starts.
        MyCardDetailsActivity myCards = open(flow, showTab(flow, ALL), "Ann Lee");

        // The cards arrive asynchronously, so the test polls until the gallery holds both of them.
        TestBackend.waitUntil("the cards", () -> myCards.mGallery.getChildCount() == 2);
        View work = myCards.mGallery.getChildAt(0);
        View personal = myCards.mGallery.getChildAt(1);
        assertEquals("Blue Cove Rowing Club", text(work, R.id.tvCompany));
        assertEquals("Ann Lee", text(work, R.id.tvFullName));
        // The background is read as a ColorDrawable's ARGB value, so a background that is not a
        // plain colour would fail the cast.
        assertEquals(0xFF1E88E5, ((ColorDrawable) work.getBackground()).getColor()); // design01
        assertEquals("Ann Lee Photography", text(personal, R.id.tvCompany));
        assertEquals(0xFF6A1B9A, ((ColorDrawable) personal.getBackground()).getColor()); // design05
    }

    @Test
    public void premiumRowShowsTheMembershipCardAndItsFields() {
        FlowSlidingActivity flow = openCardPanel("ann.lee@example.com", "ann-secret");
        MembershipCardDetailsActivity card = open(flow, showTab(flow, PREMIUM), "Blue Cove Rowing Club");
        // Waits for the position field before any field is read, since the card's data arrives
        // asynchronously.
        CardScreens.waitForField(card, R.id.etPosition);

        assertEquals("Blue Cove Rowing Club", field(card, R.id.etCompany));
        assertEquals("Rowing club on the Blue Cove waterfront.", field(card, R.id.etEmail));
        assertEquals("BC-0001", field(card, R.id.etPosition));
        assertEquals("ann.lee@example.com", field(card, R.id.etWebsite));
        // The drawn card is the first child of the placeholder, and it shows the same position as
        // the form.
        View drawn = ((android.view.ViewGroup) card.findViewById(R.id.cardDetailsCardPlaceholder)).getChildAt(0);
        assertEquals("BC-0001", text(drawn, R.id.tvPosition));
        assertEquals(0xFF2E7D32, ((ColorDrawable) drawn.getBackground()).getColor()); // design03
    }
}
