/*
 * Fetches the groups of the company named by PREMIUM_ID when the screen is created, with this
 * activity as the request callback, and fills the list from the result. The groups field links the
 * two halves: onRequestSuccess sets it, and onListItemClick indexes it by the tapped row's
 * position. Failures appear as a long toast.
 */
package com.meldetor.jumpsite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.models.adapters.GroupsAdapter;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.dswd.R;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import java.util.ArrayList;

/**
 * Lists the premium company's jumpsites from A to Z; a tapped jumpsite is handed to
 * GroupFeedsActivity through NotificationCenter under "group".
 */
public class GroupsActivity extends SherlockListActivity implements URLRequestCallback {

	/**
	 * Null until a list arrives. The adapter is built on this same sorted list, so a row position
	 * indexes it directly.
	 */
	private ArrayList<Group> groups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jumpsite_groups);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Jumpsites");

		// The request is asynchronous, and its outcome comes back through the URLRequestCallback
		// methods below.
		AppNetworkManager.INSTANCE.getGroupsInPremium(this, (String)AppAtlas.PREMIUM_ID.getValue(), AppNetworkManager.INSTANCE.getAccessToken());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up button is acted on, but every item is reported as handled by returning true.
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Notification note = new Notification();
		// The next screen must look the group up under the "group" registration and then its
		// "data" key.
		note.addData("data", groups.get(position));
		// Registered before startActivity so the note is in place when GroupFeedsActivity is
		// created.
		NotificationCenter.INSTANCE.register("group", note);

		Intent intent = new Intent(this, GroupFeedsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {}

	@Override
	@SuppressWarnings("unchecked")
	public void onRequestSuccess(Object info, String message) {
		// A null result means the company has no jumpsites.
		if(info != null && info.getClass() == ArrayList.class){
			groups = (ArrayList<Group>)info;
			// Sorted in place before the adapter is built, which keeps list rows and groups
			// positions in step.
			com.meldetor.groupjump.social.GroupsActivity.sortGroupsFromAtoZ(groups);
			setListAdapter(new GroupsAdapter(this, R.layout.row_text_with_image, groups));
		}
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		// A null server message falls back to the generic text.
		Toast.makeText(this, message != null ? message : "Something went wrong.", Toast.LENGTH_LONG).show();
	}
}
