/*
 * Shows a mixed list of pending requests, each entry either a contact card or a group, in one row
 * layout. getView binds the row's child views into a holder once, then branches on the entry's
 * exact class to the matching helper method that fills the row.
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
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.models.social.groups.Group;

import java.util.ArrayList;

public class RequestsAdapter extends ArrayAdapter<Object> {
	private ArrayList<Object> items;
	
	public RequestsAdapter(Context context, int textViewResourceId, ArrayList<Object> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// A null list reports 0 rows instead of failing.
		return (items != null && items.size() != 0)? items.size() : 0;
	}
	
	@Override
    public Object getItem(int position) {
        // Example: with 4 requests, position 4 or -1 gives null.
        return (getCount() > 0 && position >= 0 && position < getCount()) 
        		? items.get(position) 
        		: null; 
    }
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (items != null && items.size() > 0 ) {
			RequestHolder holder = new RequestHolder();
	        if (view == null) {
	            LayoutInflater inflater = (LayoutInflater) getContext()
	                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	
	            view = inflater.inflate(R.layout.row_request, null);
	            
	            AppAdapterHelper.sharedInstance.bindRequestHolder(holder, view);
	            view.setTag(holder);
	            
			} else {
				holder = (RequestHolder) view.getTag();
			}
			
			Object item  = getItem(i);
			
			if (item != null) {
				// Exact class comparison: a subclass of ContactCard or Group matches neither
				// branch, and the row keeps whatever the recycled view last showed.
				if (item.getClass() == ContactCard.class) {
					ContactCard contactRequest = (ContactCard) item;
					AppAdapterHelper.sharedInstance.bindContactRequestInfo(holder, contactRequest, getContext(), this);
				} else if (item.getClass() == Group.class) {
					Group memberRequest = (Group) item;
					AppAdapterHelper.sharedInstance.bindMemberRequestInfo(holder, memberRequest, getContext(), this);
				} 
			}
		}
        return view;
	}
	
	public static class RequestHolder {
		public ImageView imageView;
		public TextView  nameView;
		public TextView  messageView;
	}
}
