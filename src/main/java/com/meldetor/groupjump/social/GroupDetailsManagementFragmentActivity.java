/*
 * Shows a group's name, URL, access type and description, taking the Group from a "group" note in
 * NotificationCenter. The note is removed once read, so a later onCreate finds nothing unless a
 * new note is posted.
 */
package com.meldetor.groupjump.social;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.models.social.groups.Group;

public class GroupDetailsManagementFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details_management);
		
		AppUtils.sharedInstance.changeTextViewFont(this,
				findViewById(android.R.id.content),
				R.id.headerViewActionBarTitle,
				"fonts/maagkramp.ttf");
		
		// Get group from Notification Center
		Notification dataNote = NotificationCenter.INSTANCE.pull("group");
		if (dataNote != null) {
			Group group = (Group)dataNote.getData("data");
			setUpGroupDetails(group);
			
			// Remove notification
			NotificationCenter.INSTANCE.remove("group");
		}
	}
	
	// ===============================
	// Private Methods
	// ===============================
	private void setUpGroupDetails(Group group){
		// A null group is skipped, and so is any of these views missing from the layout, without
		// error.
		if (group != null){
			TextView titleTextView = (TextView)findViewById(R.id.jumpsiteDetailsManagementName);
			if (titleTextView != null)
				titleTextView.setText(group.getName());
			
			TextView URLTextView = (TextView)findViewById(R.id.jumpsiteDetailsManagementURL);
			if (URLTextView != null)
				URLTextView.setText(group.getUrl());
			
			TextView accessTypeTextView = (TextView)findViewById(R.id.jumpsiteDetailsManagementAccessType);
			if (accessTypeTextView != null)
				accessTypeTextView.setText(group.getAccessType());
			
			TextView descriptionTextView = (TextView)findViewById(R.id.jumpsiteDetailsManagementDescription);
			if (descriptionTextView != null)
				descriptionTextView.setText(group.getDescription());
		}
	}

}
