/*
 * Lets the user toggle accepted contacts in and out of a recipients map and returns that map to
 * the caller. The map arrives as the "recipients" intent extra. The contact cards are fetched
 * through the shared network manager, sorted by first name and shown through an adapter that is
 * given the same map. Each list tap adds or removes the tapped card's jumper, keyed by id with the
 * avatar URL as value. The Done button sends the map back with RESULT_OK.
 */
package com.meldetor.groupjump;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.OnClickActionBarItemListener;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.ContactCardPickerAdapter;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ContactCardPickerActivity extends ListActivity implements URLRequestCallback, OnClickActionBarItemListener.OnClickActionBarItemCallback
{
	protected ArrayList<Card> cards;
	protected HashMap<String, String> recipients;
	protected View initialLoadingIndicatorView;
	
	/**
	 * Action code given to the Done button's listener and checked in onActionBarItemClick.
	 */
	private final int ACTION_CODE_MENU_1 = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_list);
		
		// set font
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/maagkramp.ttf");
		TextView textView = (TextView) findViewById(R.id.headerViewActionBarTitle);
		textView.setTypeface(typeface);

		ListView contactListView = getListView();
		if (contactListView != null)
		{
			contactListView.setBackgroundResource(R.color.flesh);
			contactListView.setDivider(getResources().getDrawable(android.R.drawable.divider_horizontal_dark));
			
			ViewGroup actionBarLayout = (ViewGroup)findViewById(R.id.cardsListActionBar);
			if(actionBarLayout != null)
			{
				actionBarLayout.setVisibility(View.VISIBLE);
				Button actionBarItem1 = (Button)actionBarLayout.findViewById(R.id.headerViewActionBarMenu1);
				if(actionBarItem1 != null)
				{
					actionBarItem1.setVisibility(View.VISIBLE);
					actionBarItem1.setText("Done");
					actionBarItem1.setOnClickListener(new OnClickActionBarItemListener(this, ACTION_CODE_MENU_1));
				}
			}

			// get from the previous screen
			this.recipients = (HashMap<String, String>) getIntent().getSerializableExtra("recipients");

			// The indicator is set up before the fetch starts, so that onRequestStart can make it
			// visible.
			this.initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(findViewById(android.R.id.content), R.id.cardsListInitialLoadingIndicator, "Loading", "Contacts");
			
			AppNetworkManager.sharedInstance.getContactCards(this, ContactCard.ContactStatus.accepted);	
		}
	}

	/**
	 * pPosition indexes straight into cards, which matches the sorted list given to the adapter. A
	 * card is toggled only when its jumper has both an id and an avatar. The row background marks
	 * selection, with flesh2 meaning selected.
	 */
	@Override
	protected void onListItemClick(ListView pListView, View pView, int pPosition, long pId)
	{
		if (this.recipients != null && this.cards != null && this.cards.size() > 0)
		{
			Card card = this.cards.get(pPosition);

			// toggle the card's jumper in the recipients
			if (card != null && card.getJumper() != null && card.getJumper().getId() != null && card.getJumper().getAvatar() != null)
			{
				Log.i("<contactCardPickerItemClicked>", "card item clicked : <" + card.getJumper().getFirstName() + ">");
				boolean isRecipient = this.recipients.containsKey(card.getJumper().getId());
				if (isRecipient == true)
				{
					pView.setBackgroundResource(R.color.flesh);
					this.recipients.remove(card.getJumper().getId());
				}
				else
				{
					pView.setBackgroundResource(R.color.flesh2);
					this.recipients.put(card.getJumper().getId(), card.getJumper().getAvatar());
				}
			}
		}
	}

	@Override
	public void onRequestSuccess(Object pItem, String pTitle)
	{
		if (pItem != null)
		{
			// Only an exact ArrayList result is used. An empty list leaves the list without an
			// adapter, and the indicator is hidden in every case.
			if (pItem.getClass() == ArrayList.class)
			{
				this.cards = (ArrayList<Card>) pItem;
				if (this.cards.size() > 0 && getListView() != null)
				{
					// sort cards
					sortContactCardsFromAtoZ(this.cards);
					
					ContactCardPickerAdapter adapter = new ContactCardPickerAdapter(this, R.layout.row_text_with_image, this.cards, this.recipients);
					getListView().setAdapter(adapter);
				}
			}
		}

		toggleInitialLoadingIndicatorView(View.GONE);
	}

	@Override
	public void onRequestStart(Object pItem, String pTitle, URLRequest pURLRequest)
	{
		toggleInitialLoadingIndicatorView(View.VISIBLE);
	}

	@Override
	public void onRequestFailure(Object pItem, String pTitle)
	{
		toggleInitialLoadingIndicatorView(View.GONE);
	}

	@Override
	public void onActionBarItemClick(int pActionCode, View pView)
	{
		if(pActionCode == this.ACTION_CODE_MENU_1)
		{
			Intent intent = new Intent();
			intent.putExtra("recipients", this.recipients);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	
	/**
	 * Changes visibility only when it differs from the current state, and does nothing before the
	 * indicator is set up.
	 */
	private void toggleInitialLoadingIndicatorView(int pVisibility)
	{
		if(this.initialLoadingIndicatorView != null)
		{
			if(this.initialLoadingIndicatorView.getVisibility() != pVisibility)
			{
				this.initialLoadingIndicatorView.setVisibility(pVisibility);
			}
		}
	}

	/**
	 * Sorts in place, comparing first names without regard to case. Every card needs a jumper with
	 * a non-null first name, or compare throws NullPointerException.
	 */
	public static void sortContactCardsFromAtoZ(ArrayList<Card> pCards)
	{
		if (pCards != null)
		{
	    	Collections.sort(pCards, new Comparator<Card>()
	    	{
	    		@Override
	    		public int compare(Card pCard1, Card pCard2)
	    		{
	    			return pCard1.getJumper().getFirstName().compareToIgnoreCase(pCard2.getJumper().getFirstName());
	    		}
	    	});
		}
	}
}
