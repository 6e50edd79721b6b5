/*
 * Shows a private-message thread with two row layouts: messages whose sender id equals the
 * signed-in user's id use one, all others use the other. getItemViewType picks the kind,
 * getViewTypeCount tells the list there are two so recycled views come back matching their kind,
 * and getView inflates a row once, binds its child views into a holder kept as the tag, then
 * passes the holder and message to the shared helper to fill.
 */
package com.meldetor.groupjump.models.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppAdapterHelper;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;

import java.util.ArrayList;

public class MessageDetailsAdapter extends ArrayAdapter<PrivateMessage> {
	private ArrayList<PrivateMessage> items;
	/**
	 * Must equal the number of kinds getItemViewType returns, 0 and 1, each mapped to a layout in
	 * getView.
	 */
	private final int MAX_TYPE_COUNT = 2;
	
	public MessageDetailsAdapter(Context context, int textViewResourceId, ArrayList<PrivateMessage> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (items != null && items.size() > 0) {
			
			// A null message gives -1, which leaves resource at -1 and returns the passed-in view
			// untouched.
			int type = getItemViewType(i);
			
			PrivateMessageHolder holder = new PrivateMessageHolder();
			int resource = -1;
			switch (type) {
				case 0:
					resource = R.layout.row_message_1;
					break;
				case 1:
					resource = R.layout.row_message_2;
					break;
				default:
			}
			
			if (resource != -1) {
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					
					view = inflater.inflate(resource, null);
					
					// Child views are looked up only at inflation; later binds get them from the
					// tag.
					AppAdapterHelper.sharedInstance.bindPrivateMessageHolder(holder, view);
					view.setTag(holder);
				}
				else {
					holder = (PrivateMessageHolder) view.getTag();
				}
				
				PrivateMessage pm = items.get(i);
				if (pm != null) {
					AppAdapterHelper.sharedInstance.bindPrivateMessageInfo(holder, pm, getContext(), this);
				}
			}
		}
		return view;
	}
	
	@Override
	public PrivateMessage getItem(int position) {
		PrivateMessage message = null;
		if (items != null && items.size() > 0) {
			message = items.get(position);
		}
		return message;
	}
	
	@Override
    public int getItemViewType(int position) {
        PrivateMessage message = getItem(position);
        int type = -1;
        if (message != null) {
        	Jumper jumper = message.getJumper();
        	User user = AppNetworkManager.sharedInstance.getUser();
        	// Example: signed-in user id 5 and sender id 5 give type 0 and row_message_1; a
        	// missing sender or no signed-in user falls to type 1.
        	if (jumper != null && user != null && jumper.getId().equals(user.getId())) {
        		type = 0;
        	}
        	else {
        		type = 1;
        	}
        }
        return type;
    }
	
	@Override
	public int getViewTypeCount() {
		return MAX_TYPE_COUNT;
	}
	
	public static class PrivateMessageHolder {
		public ImageView imageView;
		public TextView nameView;
		public TextView dateView;
		public TextView messageView;
		public Gallery  attachmentGallery;
	}
}
