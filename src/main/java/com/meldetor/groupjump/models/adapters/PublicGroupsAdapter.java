/*
 * Extends the group list for public-group rows, reusing the inherited count, item lookup and row
 * layout, and binding each row's child views into a holder once for the shared helper to fill.
 * Tapping a row hands the group to the group details screen through the notification center under
 * the key group and starts that activity.
 */
package com.meldetor.groupjump.models.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.helpers.AppAdapterHelper;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.social.GroupDetailsManagementFragmentActivity;

import java.util.ArrayList;

public class PublicGroupsAdapter extends GroupsAdapter {

	public PublicGroupsAdapter(Context context, int textViewResourceId,
			ArrayList<Group> items) {
		super(context, textViewResourceId, items);
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (getCount() > 0) {
			PublicGroupHolder holder = new PublicGroupHolder();
	        if (view == null) {
	            LayoutInflater inflater = (LayoutInflater) getContext()
	                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	
	            view = inflater.inflate(resourceViewId, null);
	            
	            AppAdapterHelper.sharedInstance.bindPublicGroupHolder(holder, view);
	            view.setTag(holder);
	            
			} else {
				holder = (PublicGroupHolder) view.getTag();
			}
			
			// Comes from the inherited bounds-checked lookup, so an out-of-range position gives
			// null and the row is left unbound.
			final Group group = getItem(i);
			if (group != null) {
				AppAdapterHelper.sharedInstance.bindPublicGroupInfo(holder, group, getContext(), this);
				// Replaced on every bind, so the captured group matches the row now shown.
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Fills a missing access type with public on the group object itself,
						// which is the same instance held in the list.
						if (group.getAccessType() == null || group.getAccessType().length() == 0) {
							group.setAccessType("public");
						}
						Notification note = new Notification();
						note.addData("data", group);

						// The intent carries no extras, so the group reaches the details activity
						// only through this registration, done before the start.
						NotificationCenter.INSTANCE.register("group", note);
						Intent intent = new Intent(getContext(), GroupDetailsManagementFragmentActivity.class);
						getContext().startActivity(intent);
					}
				});
			}
		}
        return view;
	}

	public static class PublicGroupHolder {
		public ImageView avatar;
		public ImageView coverPhoto;
		public TextView  name;
		public Button joinButton;
	}
}
