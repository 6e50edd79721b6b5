/*
 * Shows a slideout list of accepted contact cards. onCreate activates a SlideoutHelper, adds
 * MenuFragment to the slideout placeholder only on a fresh start, and then opens the right
 * slideout. In onActivityCreated the fragment requests the cards with itself as callback; a
 * successful ArrayList result becomes the list adapter. Tapping a row or pressing back closes the
 * slideout. The fragment reaches the helper through getSlideoutHelper.
 */
package com.meldetor.groupjump.cards;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.externals.SlideoutHelper;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.CardListAdapter;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class CardListActivity extends FragmentActivity {

	/**
	 * Created and activated in onCreate before any fragment or key event can use it.
	 */
	private SlideoutHelper mSlideoutHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_list);

		mSlideoutHelper = new SlideoutHelper(this);
		mSlideoutHelper.activate();

		// The menu fragment goes into the slideout placeholder under the tag "menu", so it must be
		// added before the slideout opens; a recreated activity gets its saved one back.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			MenuFragment slideoutFragment = new MenuFragment();
			ft.add(R.id.slideout_placeholder, slideoutFragment, "menu");

			ft.commit();
		}

		// Runs on both fresh and restored starts, so the slideout always opens once onCreate
		// finishes.
		mSlideoutHelper.openRight();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Close right slideout on back pressed
		switch (keyCode) {
		// Back is consumed by returning true, so the activity is not finished by this key;
		// pressing it only closes the slideout.
		case KeyEvent.KEYCODE_BACK:
			mSlideoutHelper.closeRight();
			result = true;
			break;
		// Every other key keeps the default handling and its result.
		default:
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	public SlideoutHelper getSlideoutHelper() {
		return mSlideoutHelper;
	}

	/**
	 * Lists contact cards inside the slideout. Its own row clicks cast the host to
	 * CardListActivity, so it must be hosted by that activity.
	 */
	public static class MenuFragment extends ListFragment implements
			URLRequestCallback {

		private CardListAdapter adapter;
		protected ArrayList<Card> cards;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// The list view exists by this point, so its padding of 40 pixels on the left and its
			// background can be set here.
			super.onActivityCreated(savedInstanceState);

			// add padding left
			getListView().setPadding(40, 0, 0, 0);

			// Passes this fragment as callback, so rows only appear once onRequestSuccess is
			// called.
			AppNetworkManager.sharedInstance.getContactCards(this,
					ContactCard.ContactStatus.accepted);

			// cache background
			getListView().setCacheColorHint(Color.TRANSPARENT);
			getListView().setBackgroundColor(
					getResources().getColor(R.color.black3));

		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);

			((CardListActivity) getActivity()).getSlideoutHelper()
					.closeRight();
		}

		@Override
		public void onRequestStart(Object sender, String messageID,
				URLRequest request) {

		}

		@Override
		public void onRequestSuccess(Object result, String messageID) {
			// Only a result whose runtime class is exactly ArrayList is taken as the card list;
			// null or any other type leaves the list unchanged.
			if (result != null
					&& result.getClass() == ArrayList.class) {
				cards = (ArrayList<Card>) result;

				// The result can arrive after the fragment has been detached, when getActivity()
				// is null, so the adapter is skipped then.
				if (this.getActivity() != null) {
					adapter = new CardListAdapter(this.getActivity(),
							R.layout.row_text_with_image, cards);
					setListAdapter(adapter);
				}
			}
		}

		@Override
		public void onRequestFailure(Object result, String messageID) {

		}

	}

}
