/*
 * Shows the user's own cards side by side in a landscape cover flow. It requests the card list on
 * create and stamps each returned card with a jumper built from the signed-in user's profile. It
 * then attaches an adapter. The start, failure and selection callbacks do nothing.
 */
package com.meldetor.groupjump.cards;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.meldetor.groupjump.externals.CoverFlow;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.CardViewsAdapter;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class MyCardDetailsActivity extends Activity implements AdapterView.OnItemSelectedListener, URLRequestCallback 
{
    protected ArrayList<Card> mCards;
    protected CoverFlow mGallery;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        mGallery = new CoverFlow(this);
        // A negative spacing makes neighbouring cards overlap.
        mGallery.setSpacing(-25);
        mGallery.setSelection(4, true);
        mGallery.setAnimationDuration(1000);
        setContentView(mGallery);
        
        if (mGallery != null) 
        {
        	mGallery.setVisibility(View.VISIBLE);
        	mGallery.setOnItemSelectedListener(this);
        }
        
        AppNetworkManager.sharedInstance.getMyCards(this);
    }

	@Override
	public void onRequestSuccess(Object info, String message) 
	{
		// The exact class check accepts only a plain ArrayList; any other list type, or a null
		// reply, is ignored.
		if(info != null && info.getClass() == ArrayList.class) 
		{
			@SuppressWarnings("unchecked")
			ArrayList<Card> cards = (ArrayList<Card>) info;
			mCards = cards;
			
			User user = AppNetworkManager.sharedInstance.getUser();
			
			// Each card gets its own new Jumper rather than sharing one, all carrying the same
			// name, email and avatar.
			for (Card aCard : mCards) 
			{
				Jumper jumper = new Jumper();
				jumper.setFullName(user.getFullName());
				jumper.setEmail(user.getEmail());
				jumper.setAvatar(user.getAvatar());
				aCard.setJumper(jumper);
			}
			
			// An empty list leaves the gallery without an adapter, so nothing is drawn.
			if(mCards != null && mCards.size() > 0)
			{
				CardViewsAdapter adapter = new CardViewsAdapter(this, mCards);
		        mGallery.setAdapter(adapter);
		        mGallery.setAlwaysDrawnWithCacheEnabled(true);
			}
		}
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) 
	{
		
	}

	@Override
	public void onRequestFailure(Object info, String message) 
	{
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}
}
