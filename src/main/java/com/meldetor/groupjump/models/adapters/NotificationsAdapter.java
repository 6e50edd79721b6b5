/*
 * Shows notifications in one row layout, binding each row's child views into a holder once at
 * inflation and letting the shared helper fill them per notification. The list lives only in this
 * class's field: count and item lookup read it, and getView relies on both.
 */
package com.meldetor.groupjump.models.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppAdapterHelper;
import com.meldetor.groupjump.models.social.BaseNotification;

import java.util.ArrayList;

public class NotificationsAdapter extends ArrayAdapter<BaseNotification> {
	ArrayList<BaseNotification> items;
	
	public NotificationsAdapter(Context context, int textViewResourceId, ArrayList<BaseNotification> items) {
		// The list is not passed to the superclass, so the ArrayAdapter's own storage stays empty;
		// changes must be made to this field's list, as the inherited add and remove would not
		// reach it.
		super(context, textViewResourceId);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// A null list reports 0 rows instead of failing.
		return (items != null && items.size() > 0)? items.size() : 0;
	}
	
	@Override
    public BaseNotification getItem(int position) {
        BaseNotification notification = null;
        // Example: with 2 notifications, position 2 or -1 returns null.
        if (getCount() > 0 && position >= 0 && position < getCount()) {
            notification = items.get(position);
        }
        return notification;
    }
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (getCount() > 0) {
			NotificationHolder holder = new NotificationHolder();
	        if (view == null) {
	            LayoutInflater inflater = (LayoutInflater) getContext()
	                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	
	            view = inflater.inflate(R.layout.row_notification, null);
	            
	            // Child views are looked up only here; recycled rows get them back through the
	            // tag.
	            AppAdapterHelper.sharedInstance.bindNotificationHolder(holder, view);
	            view.setTag(holder);
	            
			} else {
				holder = (NotificationHolder) view.getTag();
			}
			
			BaseNotification notification = getItem(i);
			if (notification != null) {
				AppAdapterHelper.sharedInstance.bindNotificationInfo(holder, notification, getContext(), this);
			}
		}
        return view;
	}

	public static class NotificationHolder {
		public ImageView avatar;
		public TextView  message;
		public TextView  name;
		public TextView  date;
	}
}
