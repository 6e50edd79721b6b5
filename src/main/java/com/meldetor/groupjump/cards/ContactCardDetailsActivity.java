/*
 * Shows one contact's card, built from the base screen's jumper and the "status" extra, and
 * repaints it when the full details request succeeds. The "Options" action bar item opens a
 * six-entry menu, and the position chosen in it selects a case in onClick. Favorite and block flip
 * a local flag first and then send a request whose ContactCardOptionCallback flips the flag back
 * if the request fails. Remove asks for confirmation and hands off to
 * OnClickDeleteContactCardListener. That listener shows progress, calls the remove request and
 * closes the screen once the success message is dismissed.
 */
package com.meldetor.groupjump.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.OnClickActionBarItemListener;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.social.ContactUpdatesActivity;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

public class ContactCardDetailsActivity extends CardDetailsActivity implements OnClickActionBarItemListener.OnClickActionBarItemCallback, DialogInterface.OnClickListener
{
	/**
	 * Code passed to the action bar helper; onActionBarItemClick does not check it because this
	 * screen sets up only this one item.
	 */
	protected final int ACTION_CODE_OPTION = 1;
	
	private ContactCard mContactCard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The jumper comes from the base class's mCard, so super.onCreate has to run first. The
		// status extra is an enum constant name, and valueOf throws IllegalArgumentException for
		// any other string. With no extra, the status stays whatever a new ContactCard holds.
		mContactCard = new ContactCard();
		mContactCard.setJumper(mCard.getJumper());
		String status = getIntent().getStringExtra("status");
		if(status != null)
			mContactCard.setStatus(ContactCard.ContactStatus.valueOf(status));
		
		// The reply comes back through this activity's callback methods. Only onRequestSuccess
		// acts on it, so after a failure the screen keeps the card built here.
		AppNetworkManager.sharedInstance.getContactCardDetails(this, mContactCard);
		
		AppUtils.sharedInstance.setUpActionBarItem1(this, findViewById(R.id.cardDetailsRootLayout), R.id.cardDetailsActionBar, ACTION_CODE_OPTION, "Options");
		
		// Both flags are derived from the single status value, so they cannot both be true. For
		// example, status blocked gives isFavorite false and isBlock true, and the menu then
		// offers "Favorite" and "Unblock".
		if(mContactCard.getStatus() == ContactCard.ContactStatus.favorite)
			mContactCard.setIsFavorite(true);
		else
			mContactCard.setIsFavorite(false);
		
		if(mContactCard.getStatus() == ContactCard.ContactStatus.blocked)
			mContactCard.setIsBlock(true);
		else
			mContactCard.setIsBlock(false);
		
		// Paints what is known now, before the details reply arrives.
		populateWithContactCard(mContactCard);
	}

	@Override
	public void onRequestSuccess(Object info, String message) 
	{
		super.onRequestSuccess(info, message);
		// Repaints after the base class has handled the reply.
		populateWithContactCard(mContactCard);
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
	public void onActionBarItemClick(int actionCode, View view) 
	{
		// Labels are rebuilt from the flags on each open, so after a toggle the next menu offers
		// the opposite action.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String favorite = "Favorite";
		if(mContactCard.getIsFavorite())
			favorite = "Unfavorite";
		
		String block = "Block";
		if(mContactCard.getIsBlock())
			block = "Unblock";
		
		// The position of each label here is the `which` value that onClick switches on, so
		// reordering this array changes which action runs.
		final String[] items = { favorite, "View Updates", "Refer", "Re-assign Card", block, "Remove" };
		builder.setItems(items, this);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch (which) 
		{
		case 0:	//Favorite/Unfavorite
			
			// getIsFavorite can return null, and negating null would throw during unboxing, so the
			// toggle is skipped in that case.
			if(mContactCard.getIsFavorite() == null)
				break;
			
			// The flag is flipped locally before the request, and a failed request flips it back.
			mContactCard.setIsFavorite(!mContactCard.getIsFavorite());
			// false tells the callback to restore the favorite flag if the request fails.
			AppNetworkManager.sharedInstance.favoriteContactCard(new ContactCardOptionCallback(false), mContactCard.getJumper().getId());
			break;
			
		case 1: //Updates
			// Each navigation case passes the contact's jumper id as "jumperId";
			// MyCardPickerActivity reads that extra as the target of the reassignment.
			Intent updatesIntent = new Intent(this, ContactUpdatesActivity.class);
			updatesIntent.putExtra("jumperId", mContactCard.getJumper().getId());
			startActivity(updatesIntent);
			break;
			
		case 2: //Refer
			Intent referIntent = new Intent(this, ReferContactActivity.class);
			referIntent.putExtra("jumperId", mContactCard.getJumper().getId());
			startActivity(referIntent);
			break;
			
		case 3: //Reassign
			Intent reassignIntent = new Intent(this, MyCardPickerActivity.class);
			reassignIntent.putExtra("jumperId", mContactCard.getJumper().getId());
			startActivity(reassignIntent);
			break;
			
		case 4: //Block/Unblock
			mContactCard.setIsBlock(!mContactCard.getIsBlock());
			// true tells the callback to restore the block flag if the request fails.
			AppNetworkManager.sharedInstance.blockContactCard(new ContactCardOptionCallback(true), mContactCard.getJumper().getId());
			break;
			
		case 5: //Remove
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The removal request only starts from the positive button; "No" just closes the
			// dialog.
			builder.setMessage("Are you sure you want to Remove this Card?")
	        .setPositiveButton("Remove", new OnClickDeleteContactCardListener(mContactCard.getJumper().getId(), this))
	        .setNegativeButton("No", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int id) 
	            {
	                // User cancelled the dialog
	            }
	        });
			AlertDialog alert = builder.create();
			alert.show();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Clears the placeholder first so that repeated calls, on create and on each success, don't
	 * stack card views. When the jumper is null, the name and email fields keep their previous
	 * text.
	 */
	public void populateWithContactCard(ContactCard contactCard)
	{
		((ViewGroup)cardViewPlaceholder).removeAllViews();
		AppUtils.sharedInstance.inflateContactCardViewWithData(contactCard, this, (ViewGroup)cardViewPlaceholder);
		
		if(contactCard.getJumper() != null)
		{
			etFullName.setText(contactCard.getJumper().getFullName());
			etEmail.setText(contactCard.getJumper().getEmail());
		}
		
		etCompany.setText(contactCard.getTitle());
		etPosition.setText(contactCard.getSubtitle());
		
		etAddress.setText(contactCard.getAddress());
		etLandline.setText(contactCard.getTelNumber());
		etMobile1.setText(contactCard.getMobileNumber1());
		etMobile2.setText(contactCard.getMobileNumber2());
		etWebsite.setText(contactCard.getWebsite());
	}
	
	/**
	 * Takes the reply to a favorite or block toggle: success is handled as the screen's own reply,
	 * while a failure flips the toggled flag back, so the menu offers the same action again, and
	 * says so.
	 */
	class ContactCardOptionCallback implements URLRequestCallback
	{
		/**
		 * Selects which flag onRequestFailure flips back.
		 */
		private boolean mIsBlock;
		
		public ContactCardOptionCallback(boolean isBlock)
		{
			mIsBlock = isBlock;
		}
		
		@Override
		public void onRequestSuccess(Object info, String message) 
		{
			// Treats a successful toggle like any other reply to the screen, which repaints the
			// card.
			ContactCardDetailsActivity.this.onRequestSuccess(info, message);
		}
		
		@Override
		public void onRequestStart(Object info, String message, URLRequest request) 
		{
			
		}
		
		@Override
		public void onRequestFailure(Object info, String message) 
		{
			// Flipping again undoes the flip made in onClick. For example, favorite true is
			// clicked to false, the request fails, and the flag returns to true, so the menu shows
			// "Unfavorite" again.
			if(mIsBlock)
				mContactCard.setIsBlock(!mContactCard.getIsBlock());
			else
				mContactCard.setIsFavorite(!mContactCard.getIsFavorite());
			
			Toast.makeText(ContactCardDetailsActivity.this, "Error Updating Card.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Runs when the removal is confirmed, and also receives the reply to the remove request, so
	 * one object owns the progress dialog for the whole exchange.
	 */
	class OnClickDeleteContactCardListener implements DialogInterface.OnClickListener, URLRequestCallback
	{
		private Context mContext;
		private ProgressDialog mProgressDialog;
		private String mJumperId;
		
		public OnClickDeleteContactCardListener(String jumperId, Context context)
		{
			mJumperId = jumperId;
			mContext = context;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			// Created on the first click and reused on any later ones.
			if(mProgressDialog == null)
				mProgressDialog = new ProgressDialog(mContext);
			
			mProgressDialog.setMessage("Removing Contact Card...");
			// Not cancelable, so the user cannot dismiss the progress until a reply arrives.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			
			AppNetworkManager.sharedInstance.removeContactCard(this, mJumperId);
		}

		@Override
		public void onRequestSuccess(Object info, String message) 
		{
			if(mProgressDialog != null)
				mProgressDialog.dismiss();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Connection Removed.")
	        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int id) 
	            {
	                // Only an Activity can be finished. Here the context is this screen, so
	                // dismissing the message closes it.
	                if(mContext != null && mContext instanceof Activity)
	                {
	                	Activity activity = (Activity)mContext;
	                	activity.finish();
	                }
	            }
	        });
			builder.show();
		}

		@Override
		public void onRequestStart(Object info, String message, URLRequest request) 
		{
			
		}

		@Override
		public void onRequestFailure(Object info, String message) 
		{
			if(mProgressDialog != null)
				mProgressDialog.dismiss();
			
			// On failure the screen stays open, so the user can try Remove again.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Error Removing Card.")
	        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int id) 
	            {
	                
	            }
	        });
			builder.show();
		}
	}
}
