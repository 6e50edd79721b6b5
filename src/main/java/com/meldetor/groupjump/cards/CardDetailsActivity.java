/*
 * Builds a Card whose Jumper is filled from the launching intent's extras jumperId, fullName,
 * email and avatar, then looks up the nine edit fields, the card placeholder and a loading
 * indicator. The view fields and mCard are protected, so subclasses can reach them. As a
 * URLRequestCallback, only a successful request has an effect here: it hides the loading
 * indicator.
 */
package com.meldetor.groupjump.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

public class CardDetailsActivity extends Activity implements URLRequestCallback {

	protected View loadingIndicator;
	protected EditText etFullName, etEmail, etCompany, etPosition, etAddress,
			etLandline, etMobile1, etMobile2, etWebsite;
	protected View cardViewPlaceholder;
	protected Card mCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_details);

		// Absent extras come back from getStringExtra as null, so the matching Jumper fields are
		// set to null rather than skipped.
		Intent i = this.getIntent();
		String jumperId = i.getStringExtra("jumperId");
		String fullName = i.getStringExtra("fullName");
		String email = i.getStringExtra("email");
		String avatar = i.getStringExtra("avatar");

		// The card exists before any view lookup, so it is in place once onCreate returns, even
		// before a request completes.
		mCard = new Card();
		Jumper jumper = new Jumper();
		jumper.setId(jumperId);
		jumper.setFullName(fullName);
		jumper.setEmail(email);
		jumper.setAvatar(avatar);
		mCard.setJumper(jumper);

		// init views
		etFullName = (EditText) findViewById(R.id.etFullName);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etCompany = (EditText) findViewById(R.id.etCompany);
		etPosition = (EditText) findViewById(R.id.etPosition);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etLandline = (EditText) findViewById(R.id.etLandline);
		etMobile1 = (EditText) findViewById(R.id.etMobile1);
		etMobile2 = (EditText) findViewById(R.id.etMobile2);
		etWebsite = (EditText) findViewById(R.id.etWebsite);
		// The placeholder is cast to ViewGroup, so the layout must supply a ViewGroup under this
		// id.
		cardViewPlaceholder = (ViewGroup) findViewById(R.id.cardDetailsCardPlaceholder);

		// The indicator is set up inside this root layout, and the returned view is kept so
		// onRequestSuccess can hide it later.
		View rootLayout = findViewById(R.id.cardDetailsRootLayout);

		// init loading indicator view
		loadingIndicator = AppUtils.sharedInstance
				.setUpInitialLoadingIndicator(rootLayout,
						R.id.cardDetailsLoading, "Loading", "");

		// The font is applied by looking up the header title id within the activity's content
		// view.
		AppUtils.sharedInstance
				.changeTextViewFont(this, findViewById(android.R.id.content),
						R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_card_details, menu);
		return true;
	}

	@Override
	public void onRequestStart(Object sender, String messageID,
			URLRequest request) {

	}

	@Override
	public void onRequestSuccess(Object result, String messageID) {
		// Guarded because the indicator helper may hand back no view.
		if (loadingIndicator != null)
			loadingIndicator.setVisibility(View.GONE);
	}

	@Override
	public void onRequestFailure(Object result, String messageID) {

	}

}
