/*
 * Binds a list of Group objects to rows inflated from the layout id given to the constructor,
 * filling an avatar, a name and, for the group row layout only, a membership button. getCount and
 * getItem turn a null or empty list and out-of-range positions into 0 and null. getView reuses a
 * recycled view when one is passed, sets the row background by position, and loads the avatar
 * through the application-wide image loader, which it creates on first use. Tapping a button
 * labelled Join sends a join request and marks the group pending at once.
 */
package com.meldetor.groupjump.models.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * The first row's background is the resolved colour of a colour resource; other rows have none.
 */
@SuppressLint("ResourceAsColor")
public class GroupsAdapter extends ArrayAdapter<Group> {
    /**
     * Layout inflated for every row, and also compared with R.layout.row_group to decide whether
     * the membership button is wired; PublicGroupsAdapter inflates it too.
     */
    protected int   resourceViewId;
    /**
     * Same list handed to the superclass, kept so the overrides can read it directly and test it
     * for null.
     */
    protected ArrayList<Group> items;
    public GroupsAdapter(Context context, int textViewResourceId, ArrayList<Group> items) {
        super(context, textViewResourceId, items);
        this.resourceViewId = textViewResourceId;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows instead of failing on size().
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public Group getItem(int position) {
        Group group = null;
        // Example: with 3 groups, position 3 or -1 yields null rather than an index exception.
        if (getCount() > 0 && position >= 0 && position < getCount()) {
            group = items.get(position);
        }
        return group;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(resourceViewId, null);
        }
        
        
        
        // Reads the list directly rather than through getItem, so position must lie inside the
        // list here.
        final Group group = items.get(position);
        // A recycled view gets its background reset, so only the first row keeps this colour.
        if (position == 0) {
        	view.setBackgroundColor(getContext().getResources().getColor(R.color.abs__bright_foreground_inverse_holo_light));
        } else {
        	view.setBackgroundResource(0);
        }
        if (group != null) {
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.rowTextWithImageImageView);
            TextView nameView = (TextView) view
                    .findViewById(R.id.rowTextWithImageTextView);

            if (imageView != null) {
            	// Load the image from url and show it in the image view
            	if (GroupJumpApplication.getImageLoader() == null) {
	            	GroupJumpApplication.setImageLoader(getContext());	
            	}
            	
            	GroupJumpApplication.getImageLoader().displayImage(
						group.getAvatar(), imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
            	
            }
            if (nameView != null) {
                nameView.setText(group.getName());
            }
            
            // Other layouts passed to the constructor get only the avatar and name.
            if (resourceViewId == R.layout.row_group ) {
            	Button joinButton = (Button) view.findViewById(R.id.group_membership_action);
            	if (joinButton != null) {
            		// Join is shown when the role is null, or the member type is null, empty,
            		// removed, referred or invited; otherwise member shows Member and pending
            		// shows Pending. Any other member type leaves the text as it was, so a
            		// recycled button keeps the previous row's label.
            		if (group.getRole() == null 
            				|| group.getMemberType() == null
            				|| TextUtils.isEmpty(group.getMemberType())
            				|| group.getMemberType().equals("removed") 
            				|| group.getMemberType().equals("referred") 
            				|| group.getMemberType().equals("invited")) {
            			joinButton.setText("Join");
            		} else {
            			if (group.getMemberType() != null) {
            				if (group.getMemberType().equals("member")) {
                				joinButton.setText("Member");
                			} else if (group.getMemberType().equals("pending")) {
                				joinButton.setText("Pending");
                			}
            			}
            		}
            		// Set on every bind, replacing the listener of the row this view showed
            		// before, so the captured group is the current row's.
            		joinButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Button button = (Button) v;
							// The action is keyed on the visible label: only a Join tap sends a
							// request, while Member or Pending taps do nothing.
							if (button.getText().equals("Join")) {
								// Every callback method is empty, so the request's outcome never
								// reaches the row; its state comes only from the lines after the
								// call.
								URLRequestCallback callback = new URLRequestCallback() {
									
									@Override
									public void onRequestSuccess(Object caller, String response) {
										
										
									}
									
									@Override
									public void onRequestStart(Object caller, String url,URLRequest request) {
										
										
									}
									
									@Override
									public void onRequestFailure(Object caller, String error) {
										
										
									}
								};
								AppNetworkManager.sharedInstance.joinGroup(callback, group.getId());
								// Changing the model means a later rebind shows Pending as well,
								// provided the group has a role; with a null role the first rule
								// shows Join again.
								group.setMemberType("pending");
								button.setText("Pending");
							}
						}
					});
            	}
            }
        }
        return view;
    }
}
