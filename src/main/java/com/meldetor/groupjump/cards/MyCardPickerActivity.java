/*
 * Lists the user's own cards so that one can be reassigned to the jumper named by the "jumperId"
 * extra. Tapping a row records its card id and moves the highlight to that row. "Assign" sends the
 * reassign request with a progress dialog. The card list load and the reassign request report to
 * the same callback methods, and isAssigningCard tells which one finished: success after assigning
 * closes the screen, while success after loading fills the list.
 */
package com.meldetor.groupjump.cards;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.OnClickActionBarItemListener;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.MyCardPickerAdapter;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class MyCardPickerActivity extends ListActivity implements URLRequestCallback, OnClickActionBarItemListener.OnClickActionBarItemCallback 
{
	/**
	 * Code passed to the "Assign" button's listener and checked in onActionBarItemClick.
	 */
	private final int ACTION_CODE_MENU_1 = 1;
	
    protected ArrayList<Card> cards;
    protected View initialLoadingIndicatorView;
    
    private View previousSelectedRow;
    protected String jumperId;
    protected String selectedCardId;
    private ProgressDialog mProgressDialog;
    /**
     * Set to true only after the reassign request is sent, and reset on its success or on any
     * failure.
     */
    private Boolean isAssigningCard;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_picker);
        
        // May be null if the extra is absent; it is passed unchanged to reassignCard.
        jumperId = getIntent().getStringExtra("jumperId");
        
        isAssigningCard = false;
        
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/maagkramp.ttf");   
        TextView actionBarTitle = (TextView)findViewById(R.id.headerViewActionBarTitle);
        actionBarTitle.setTypeface(typeface);
		
		ListView list = getListView();
        
        if (list != null)
        {
        	list.setBackgroundResource(R.color.flesh);
        	list.setDivider(getResources().getDrawable(android.R.drawable.divider_horizontal_dark));
        	
        	ViewGroup actionBarLayout = (ViewGroup)findViewById(R.id.myCardPickerActionBar);
        	if (actionBarLayout != null) 
        	{
        		final Button actionItem1 = (Button)actionBarLayout.findViewById(R.id.headerViewActionBarMenu1);
				if (actionItem1 != null) 
				{
					actionItem1.setVisibility(View.VISIBLE);
					actionItem1.setText("Assign");
					actionItem1.setOnClickListener(new OnClickActionBarItemListener(this, ACTION_CODE_MENU_1));
				}
        	}
        	
        	// Set up initial loading indicator
			initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(findViewById(android.R.id.content), R.id.myCardPickerInitialLoadingIndicator, "Loading", "Cards");

            // The card list is requested only when the list view exists.
            AppNetworkManager.sharedInstance.getMyCards(this);
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
    	// The position indexes into cards, which is the same list the adapter was built from.
    	if(cards != null && cards.size() > 0)
    	{
    		Card card = cards.get(position);
		
			if (card != null && card.getId() != null) 
			{	
				selectedCardId = card.getId();
				
				// Only one row stays highlighted: the previous row goes back to the list colour
				// before the tapped row gets flesh2.
				if(previousSelectedRow != null)
					previousSelectedRow.setBackgroundResource(R.color.flesh);
				
				v.setBackgroundResource(R.color.flesh2);
				
				previousSelectedRow = v;
			}
    	}
    }
    
    @Override
	public void onRequestSuccess(Object info, String message) 
	{
    	// Set by onActionBarItemClick, so a success while it is true is the reassign reply, and
    	// the picker closes.
    	if(isAssigningCard == true)
    	{
    		isAssigningCard = false;
    		if(mProgressDialog != null)
    			mProgressDialog.dismiss();
    		
    		finish();
    	}
    	else if(info != null && info.getClass() == ArrayList.class) 
		{
			@SuppressWarnings("unchecked")
			ArrayList<Card> cardPickerCards = (ArrayList<Card>) info;
			cards = cardPickerCards;
			
			// An empty list gets no adapter; only the loading indicator is hidden.
			if (cards.size() > 0 && getListView() != null) 
			{
				MyCardPickerAdapter adapter = new MyCardPickerAdapter(this, R.layout.row_text_with_image, cards);
				getListView().setAdapter(adapter);
			}
		}
    	
		// Runs after both kinds of success, so the indicator is hidden whichever request finished.
		toggleInitialLoadingIndicatorView(View.GONE);
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) 
	{
		// Any request start shows the indicator, the reassign request included.
		toggleInitialLoadingIndicatorView(View.VISIBLE);
	}
	
	@Override
	public void onRequestFailure(Object info, String message) 
	{
		// Resetting the flag makes the next success count as a list load. The screen stays open,
		// so Assign can be pressed again.
		isAssigningCard = false;
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	@Override
	public void onActionBarItemClick(int actionCode, View view) 
	{
		// Without a selected card, the same branch as any other action code is taken and the user
		// is prompted to pick one.
		if(actionCode == ACTION_CODE_MENU_1 && selectedCardId != null)
		{
			if(mProgressDialog == null)
				mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Assigning Card...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			AppNetworkManager.sharedInstance.reassignCard(this, selectedCardId, jumperId);
			isAssigningCard = true;
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Please Select a Card to Assign")
	        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int id) 
	            {
	                				
	            }
	        });
			builder.create().show();
		}
	}
	
	private void toggleInitialLoadingIndicatorView(int visibility)
	{
		// Changes visibility only when it differs from the current one.
		if (initialLoadingIndicatorView != null && initialLoadingIndicatorView.getVisibility() != visibility) 
		{
			initialLoadingIndicatorView.setVisibility(visibility);
		}
	}
}
