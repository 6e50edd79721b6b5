/*
 * Shows one of the user's membership cards, built from the signed-in user's profile and the intent
 * extras "cardId", "companyName" and "description". It then asks for the card's details and fills
 * the views only when that request succeeds. Start and failure are ignored, so a failed request
 * leaves the fields as the base screen set them.
 */
package com.meldetor.groupjump.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.urlrequests.URLRequest;

public class MembershipCardDetailsActivity extends CardDetailsActivity 
{

	private MembershipCard mMembershipCard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		User user = AppNetworkManager.sharedInstance.getUser();
		String userFullName = user.getFullName();
		String userAvatar = user.getAvatar();
		String userEmail = user.getEmail(); 
		String cardId = intent.getStringExtra("cardId");
		String companyName = intent.getStringExtra("companyName");
		String companyDescription = intent.getStringExtra("description");
		
		mMembershipCard = new MembershipCard();

		// The user's profile is written into the base card's jumper, and the membership card is
		// given that same jumper.
		mCard.getJumper().setFullName(userFullName);
		mCard.getJumper().setAvatar(userAvatar);
		mCard.getJumper().setEmail(userEmail);
		mMembershipCard.setJumper(mCard.getJumper());
		// The company has to be attached before its name and description are set through
		// getCompany.
		MembershipCard.Company company = new MembershipCard.Company();
		mMembershipCard.setCompany(company);
		mMembershipCard.getCompany().setName(companyName);
		mMembershipCard.getCompany().setDescription(companyDescription);
		mMembershipCard.setId(cardId);
		AppNetworkManager.sharedInstance.getMyMembershipCardDetails(this, mMembershipCard);
	}

	@Override
	public void onRequestSuccess(Object info, String message) 
	{
		super.onRequestSuccess(info, message);
		// After the reply, the jumper's displayed name becomes the company name. The text fields
		// are filled with membership data rather than contact data, with the email field showing
		// the company description.
		mMembershipCard.getJumper().setFullName(mMembershipCard.getCompany().getName());
		AppUtils.sharedInstance.inflateMembershipCardViewWithData(mMembershipCard, this, (ViewGroup)cardViewPlaceholder);
		
		etFullName.setText(mMembershipCard.getJumper().getFullName());
		etEmail.setText(mMembershipCard.getCompany().getDescription());
		etCompany.setText(mMembershipCard.getCompany().getName());
		etPosition.setText(mMembershipCard.getMembershipNumber());
		etAddress.setText(mMembershipCard.getAddress());
		etLandline.setText(mMembershipCard.getTelNumber());
		etMobile1.setText(mMembershipCard.getMobileNumber1());
		etMobile2.setText(mMembershipCard.getMembershipNumber());
		etWebsite.setText(mMembershipCard.getJumper().getEmail());
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) 
	{
		
	}

	@Override
	public void onRequestFailure(Object info, String message) 
	{
		
	}

}
