/*
 * Shows a company's group page (avatar, cover, name, description and a URL built from the group's
 * url) for the user's membership card. onCreate picks up optional update callbacks left in
 * NotificationCenter. It then takes the card and group from AppNetworkManager, falling back to
 * JSON saved in shared preferences, renders them and asks for fresh card details. Results come
 * through onRequestSuccess in two steps: a MembershipCard is saved and triggers a default-group
 * request. The resulting Group is then saved, reported to the callbacks and re-rendered. The last
 * started request is kept so going back can cancel it.
 */
package com.meldetor.jumpsite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.helpers.PhotoViewerDialogFragment;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.dswd.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.CommonUtils;

import java.util.ArrayList;

/**
 * Class that will house all the details of the group.
 */
public class GroupDetailsActivity extends SherlockFragmentActivity implements
		URLRequestCallback {
	/**
	 * populateDetails takes the card as an argument but reads the group from this field, so group
	 * must be set before any call.
	 */
	private MembershipCard card;
	private Group group;
	// reference to the currently running request
	private com.meldetor.groupjump.urlrequests.URLRequest request;
	// reference to the network manager for jumpsite
	private AppNetworkManager nmJumpsite = AppNetworkManager.INSTANCE;
	// Callbacks notified when the group details are updated
	private GroupDetailsUpdateCallback updateCallbackForHomeFeed;
	private GroupDetailsUpdateCallback updateCallbackForCardDetails;

	/**
	 * Returns true for every item, so all are treated as handled; only home goes back, which also
	 * cancels the running request.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// For home button clicked
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details_2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Retrieve callbacks for group details fragment
		Notification note = NotificationCenter.INSTANCE
				.pull("groupDetailsUpdateCallback");
		// The note is optional; when present both callbacks are read and the note is removed, so
		// it is consumed only once.
		if (note != null) {
			updateCallbackForHomeFeed = (GroupDetailsUpdateCallback) note
					.getData("updateCallbackForHomeFeed");
			updateCallbackForCardDetails = (GroupDetailsUpdateCallback) note
					.getData("updateCallbackForCardDetails");

			NotificationCenter.INSTANCE.remove("groupDetailsUpdateCallback");
		}

		// Initialization logic
		MembershipCard nmCard = nmJumpsite.getCard();
		// The card held by the manager wins; the JSON saved under "cardInfo" is read only when the
		// manager has none.
		if (nmCard == null) {
			nmCard = CommonUtils.INSTANCE.getCardInfoFromSharedPreferences(
					this, "cardInfo");
		}

		Group nmDefaultGroup = AppNetworkManager.INSTANCE.getGroup();
		if (nmDefaultGroup == null) {
			nmDefaultGroup = CommonUtils.INSTANCE
					.getDefaultGroupFromSharedPreferences(this,
							"groupInfo");
			// A group restored from preferences goes straight back into the manager, even if it is
			// null.
			nmJumpsite.setGroup(nmDefaultGroup);
		}

		// finish() does not stop this method; only the else branch keeps rendering and requests
		// from running without data.
		if (nmCard == null || nmDefaultGroup == null) {
			// can't retrieve card details and group details
			this.finish();
		} else {
			nmJumpsite.setCard(nmCard);
			card = nmCard;
			group = nmDefaultGroup;
			// populate the company information
			populateDetails(card);

			// get the card details and refresh
			AppNetworkManager.INSTANCE.getMyMembershipCardDetails(this, card);
		}
	}

	/**
	 * Returns without drawing if the card or its company is missing. The name comes from the card;
	 * the images, description and URL come from the group, e.g. url "acme" shows
	 * "acme.groupjump.com".
	 */
	public void populateDetails(final MembershipCard aCard) {
		if (aCard != null && aCard.getCompany() != null) {
			TextView tvName;
			TextView tvURL;
			EditText etCompanyDescription;
			ImageView ivCover;
			ImageView ivAvatar;

			ivAvatar = (ImageView) findViewById(R.id.new_cover_avatar);
			ivCover = (ImageView) findViewById(R.id.new_cover_banner);

			tvName = (TextView) findViewById(R.id.new_cover_name);
			tvURL = (TextView) findViewById(R.id.new_cover_url);
			etCompanyDescription = (EditText) findViewById(R.id.company_description);

			// The image loader is created from the application context when absent, so the
			// activity is not held by it.
			if (GroupJumpApplication.getImageLoader() == null) {
				GroupJumpApplication
						.setImageLoader(this.getApplicationContext());
			}

			GroupJumpApplication.getImageLoader().displayImage(
					group.getAvatar(), ivAvatar,
					AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			GroupJumpApplication.getImageLoader().displayImage(group.getCover(),
					ivCover, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);

			tvName.setText(aCard.getCompany().getName());
			etCompanyDescription.setText(group.getDescription());

			tvURL.setText(group.getUrl() + ".groupjump.com");

			ivCover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The viewer gets one-element lists with the same cover URL as original and
					// thumbnail, opened at index 0; group is read at click time, so a refreshed
					// cover is used.
					ArrayList<String> attachmentsOrig = new ArrayList<String>(1);
					ArrayList<String> attachmentsThumb = new ArrayList<String>(1);
					attachmentsOrig.add(group.getCover());
					attachmentsThumb.add(group.getCover());
					PhotoViewerDialogFragment dialog = PhotoViewerDialogFragment
							.createInstance(attachmentsOrig, attachmentsThumb,
									0);

					dialog.show(getSupportFragmentManager(),
							"coverPhotoViewer");
				}
			});

		}
	}

	// URL Callback functions
	// Saves and applies the card and group details returned by the
	// AppNetworkManager's requests.
	@Override
	public void onRequestSuccess(Object aInfo, String aMessage) {
		// The keys "cardInfo" and "groupInfo" written here match the ones onCreate passes to its
		// fallback readers.
		SharedPreferences shPrefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);

		if (aInfo != null) {

			// Exact class comparison, so any other type, including a subclass, matches neither
			// branch and is ignored.
			if (aInfo.getClass() == MembershipCard.class) {
				MembershipCard aCard = (MembershipCard) aInfo;

				if (aCard != null) {
					Gson gson = new Gson();
					String jsonCardInfo = gson.toJson(aCard);

					if (!TextUtils.isEmpty(jsonCardInfo)) {
						// Save the card info, then fetch its default group
						shPrefs.edit()
								.putString(
										"cardInfo",
										jsonCardInfo).commit();
						// The card is stored and saved before its default group is requested; that
						// result returns to this same method as a Group.
						nmJumpsite.setCard(aCard);
						card = aCard;
						nmJumpsite.getDefaultGroup(this, aCard.getCompany(),
								nmJumpsite.getAccessToken());

					}
				}

			} else if (aInfo.getClass() == Group.class) {
				Group aGroup = (Group) aInfo;

				Gson gson = new Gson();
				String jsonGroupInfo = gson.toJson(aGroup);

				if (!TextUtils.isEmpty(jsonGroupInfo)) {
					// Save as default group
					shPrefs.edit()
							.putString("groupInfo",
									jsonGroupInfo).commit();

					// The field and the manager are updated before the callbacks run and before
					// re-rendering, so both see the new group.
					group = aGroup;

					nmJumpsite.setGroup(aGroup);

					// Set the new group details to callbacks
					if (updateCallbackForHomeFeed != null) {
						updateCallbackForHomeFeed.onGroupDetailsUpdate();
					}
					if (updateCallbackForCardDetails != null) {
						updateCallbackForCardDetails.onGroupDetailsUpdate();
					}

					// Update the details
					populateDetails(card);
				}
			}

		}

	}

	@Override
	public void onRequestStart(Object aInfo, String aMessage,
			URLRequest aRequest) {
		// Only the most recently started request is kept; each start overwrites the previous
		// reference.
		request = aRequest;
	}

	@Override
	public void onRequestFailure(Object aInfo, String aMessage) {
	}

	@Override
	public void onBackPressed() {
		// Cancelling before leaving stops a pending card or group request whose callback targets
		// this activity.
		if (request != null) {
			request.cancel(true);
		}
		super.onBackPressed();
	}

	// GroupDetailsUpdateCallback interface
	public interface GroupDetailsUpdateCallback {
		/**
		 * Called after a new group is saved, set on the manager and stored in this activity,
		 * before the page is re-rendered.
		 */
		void onGroupDetailsUpdate();
	}
}
