/*
 * Lists the member's accepted contacts, leaves out the one being referred, and sorts the rest from
 * A to Z. Tapping a row asks for confirmation, and confirming sends the referral. One set of
 * callbacks answers both requests, and `cards` tells them apart: it is null while the contact list
 * is loading and set once the list has arrived. A referral can therefore only be sent after a
 * successful load.
 */
package com.meldetor.groupjump.cards;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.meldetor.groupjump.ContactCardPickerActivity;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.ContactCardPickerAdapter;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * Lists the member's other accepted contacts; a tapped one, once confirmed, is sent the contact
 * whose jumper id came in the extra "jumperId".
 */
public class ReferContactActivity extends ListActivity implements URLRequestCallback {
	/**
	 * Read from the intent once. Each loaded card's jumper id is compared with it, so that the
	 * referred contact is left out of the list.
	 */
	protected String jumperId;
	/**
	 * Stays null until the contact list has arrived. The callbacks use this null or non-null state
	 * to tell which request is answering.
	 */
	protected ArrayList<Card> cards;
	protected View initialLoadingIndicatorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_list);

		findViewById(R.id.cardsListActionBar).setVisibility(View.VISIBLE);
		AppUtils.sharedInstance.changeTextViewFont(this, findViewById(android.R.id.content), R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");

		jumperId = getIntent().getStringExtra("jumperId");

		initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(findViewById(android.R.id.content), R.id.cardsListInitialLoadingIndicator, "Loading", "Contacts");
		// The answer comes to onRequestSuccess while `cards` is still null, so it is handled as
		// the list load.
		AppNetworkManager.sharedInstance.getContactCards(this, ContactCard.ContactStatus.accepted);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// The adapter is handed this same list object after it has been filtered and sorted, so a
		// row position indexes straight into it.
		final Card card = cards.get(position);
		new AlertDialog.Builder(this)
				.setMessage("Refer this contact to " + card.getJumper().getFullName() + "?")
				.setPositiveButton("Refer", new DialogInterface.OnClickListener() {
					// This activity is the callback, so the answer arrives in onRequestSuccess
					// with `cards` already set and is treated as the referral result.
					public void onClick(DialogInterface dialog, int which) {
						// The referred contact goes as cId, the contact receiving it as jId.
						AppNetworkManager.sharedInstance.referContact(ReferContactActivity.this, jumperId, card.getJumper().getId());
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	// =======================
	// URLRequestCallback
	// =======================
	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		// Only the first load shows the full-screen indicator. A referral starts with `cards` set,
		// so the list stays visible.
		if (cards == null) {
			toggleInitialLoadingIndicatorView(View.VISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(Object info, String message) {
		// Once `cards` is set, any success is taken as the referral answer, whatever `info` holds.
		if (cards != null) {
			// The answer to the referral.
			Toast.makeText(this, "Contact referred.", Toast.LENGTH_LONG).show();
			finish();
		} else if (info != null && info.getClass() == ArrayList.class) {
			cards = (ArrayList<Card>) info;
			// The referred contact is left out of the contacts it can be sent to.
			for (int i = cards.size() - 1; i >= 0; i--) {
				if (cards.get(i).getJumper().getId().equals(jumperId)) {
					cards.remove(i);
				}
			}
			ContactCardPickerActivity.sortContactCardsFromAtoZ(cards);
			setListAdapter(new ContactCardPickerAdapter(this, R.layout.row_text_with_image, cards, null));
		}
		// If a success carries something other than an ArrayList, `cards` stays null and the list
		// stays empty. The indicator is still hidden.
		toggleInitialLoadingIndicatorView(View.GONE);
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		toggleInitialLoadingIndicatorView(View.GONE);
		// A failed load shows no message and leaves an empty list. A failed referral shows the
		// server's message and keeps the screen open so the member can try again.
		if (cards != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	private void toggleInitialLoadingIndicatorView(int visibility) {
		if (initialLoadingIndicatorView != null) {
			initialLoadingIndicatorView.setVisibility(visibility);
		}
	}
}
