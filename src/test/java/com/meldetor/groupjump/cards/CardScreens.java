package com.meldetor.groupjump.cards;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldetor.TestBackend;
import com.meldetor.groupjump.FlowSlidingActivity;
import com.meldetor.groupjump.InitialActivity;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.cards.ContactCard;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test support for the card screens: the Flow's card panel as a member opens it, its rows, the
 * contact card's Options, and the server's view of the member's contacts read through the app.
 */
final class CardScreens {

    /**
     * Tab indices for showTab; they also index its fragment class array, so their order must match
     * it.
     */
    static final int ALL = 0, FAVOURITES = 1, PREMIUM = 2;

    private CardScreens() {
    }

    /** Logs the member in, starts the launcher, and taps the Flow's right button. */
    static FlowSlidingActivity openCardPanel(String email, String password) {
        // The session must be stored before the launcher starts, or the launcher does not reach
        // the Flow.
        TestBackend.logInGroupJump(email, password);
        // The activity the launcher starts next must be the Flow; any other type fails the cast
        // here.
        FlowSlidingActivity flow = TestBackend.next(Robolectric.buildActivity(InitialActivity.class).setup().get());
        flow.findViewById(R.id.right_button).performClick();
        // Fails here, rather than later in showTab, if the right button did not bring up the card
        // panel.
        assertTrue(flow.findViewById(R.id.cardListContainerViewPager).isShown());
        return flow;
    }

    /**
     * Turns to the tab (ALL, FAVOURITES, PREMIUM) as a tap on it does (Robolectric's TabHost draws
     * no tab views), and returns its list once its rows are shown.
     */
    static ListView showTab(final FragmentActivity flow, int tab) {
        ((TabHost) flow.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // Same order as ALL, FAVOURITES, PREMIUM; a tab outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        final Class<?> type = new Class<?>[] { CardListContainerActivity.AllCardListFragment.class,
                CardListContainerActivity.FavoriteCardListFragment.class,
                CardListContainerActivity.PremiumCardListFragment.class }[tab];
        // One-element array, because the lambda can only set a captured local through a holder.
        final ListView[] list = new ListView[1];
        TestBackend.waitUntil("the rows of tab " + tab, () -> {
            // the pages sit in the tab fragment's own manager
            List<Fragment> fragments = new ArrayList<>(flow.getSupportFragmentManager().getFragments());
            // Both the top-level fragments and each tab fragment's children are searched, because
            // a page may sit in either manager.
            for (Fragment tabs : flow.getSupportFragmentManager().getFragments()) {
                if (tabs instanceof CardListContainerActivity.CardListTabFragment && tabs.getChildFragmentManager().getFragments() != null) {
                    fragments.addAll(tabs.getChildFragmentManager().getFragments());
                }
            }
            for (Fragment fragment : fragments) {
                // An exact class match, so one tab's list fragment is never taken for another's; a
                // fragment without a view is not yet created and is passed over.
                if (fragment != null && fragment.getClass() == type && fragment.getView() != null) {
                    list[0] = ((CardListContainerActivity.CardListFragment) fragment).getListView();
                }
            }
            // Rows are only complete when every adapter item has a child view and there is at
            // least one, so an empty tab never meets this condition.
            return list[0] != null && list[0].getAdapter() != null
                    && list[0].getChildCount() == list[0].getAdapter().getCount() && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /** The names the list's rows show, top to bottom. */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // Only rows laid out as children are read; showTab waits until that is every item.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.rowTextWithImageTextView));
        }
        return names;
    }

    /** Taps the row showing the name, and starts the screen it opens. */
    static <T extends Activity> T open(Activity host, ListView list, String name) {
        // With duplicate names, the first row showing the name is tapped.
        int position = rows(list).indexOf(name);
        assertTrue(name + " in " + rows(list), position >= 0);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // The screen the tap starts must match the caller's expected type, or the cast fails.
        return TestBackend.next(host);
    }

    /** Opens the contact's card from the All tab of the member's card panel. */
    static ContactCardDetailsActivity openContact(String email, String password, String name) {
        FlowSlidingActivity flow = openCardPanel(email, password);
        ContactCardDetailsActivity details = open(flow, showTab(flow, ALL), name);
        // The card opens before its fields are filled, so this waits on the company field.
        waitForField(details, R.id.etCompany);
        return details;
    }

    static void waitForField(final Activity activity, final int id) {
        // Ready once the field shows any text; a field that stays empty never meets the condition.
        TestBackend.waitUntil("the card's fields", () -> text(activity.findViewById(android.R.id.content), id).length() > 0);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Taps Options on the contact's card and returns the items it offers. */
    static List<String> options(ContactCardDetailsActivity details) {
        // Each call taps Options again and opens a fresh dialog.
        details.findViewById(R.id.cardDetailsActionBar).findViewById(R.id.headerViewActionBarMenu1).performClick();
        List<String> items = new ArrayList<>();
        // The latest dialog is the one the tap just opened.
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    /** Taps Options, then the item. */
    static void choose(ContactCardDetailsActivity details, String item) {
        // Calling options taps Options, so choose opens the dialog only once.
        int which = options(details).indexOf(item);
        assertTrue(item, which >= 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        // The row view is built fresh from the adapter, and its id is the position.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }

    /** The names of the signed-in member's contacts of that status, as the server lists them now. */
    static List<String> contacts(ContactCard.ContactStatus status) {
        // The server's answer arrives through the app's own request.
        Object cards = TestBackend.answer(done -> AppNetworkManager.sharedInstance.getContactCards(done, status));
        // Any answer other than null or an ArrayList fails the test and shows what came back.
        assertTrue("contacts read back: " + cards, cards == null || cards instanceof ArrayList);
        List<String> names = new ArrayList<>();
        // A null answer counts as no contacts.
        if (cards != null) {
            for (Object card : (ArrayList<?>) cards) {
                // Each item must be a Card, named by its jumper's full name.
                names.add(((Card) card).getJumper().getFullName());
            }
        }
        return names;
    }
}
