/*
 * Lists private messages in a single row layout showing the sender's avatar and full name, the
 * message date and its text. Each bind looks up all four child views again and skips any the
 * layout lacks, reusing the row when one is recycled.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;

import java.util.ArrayList;

public class MessagesAdapter extends ArrayAdapter<PrivateMessage> {
	private ArrayList<PrivateMessage> items;
	
	public MessagesAdapter(Context context, int textViewResourceId, ArrayList<PrivateMessage> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.row_message_0, null);
		}
		
		// Read straight from the list, so position must be in range.
		PrivateMessage pm = items.get(i);
		if (pm != null) {
			ImageView imageView = (ImageView) view.findViewById(R.id.rowWithSubtitleImageView);
			TextView nameView = (TextView) view.findViewById(R.id.rowWithSubtitleName);
			TextView dateView = (TextView) view.findViewById(R.id.rowWithSubtitleDate);
			TextView messageView = (TextView) view.findViewById(R.id.rowWithSubtitleMessage);
			
			if (imageView != null) {
				// Use ImageLoader to load the image from url and show it in the image view
				ImageLoader imageLoader = new ImageLoader(getContext());
				// Each message must carry a sender, since getJumper() is used without a null check
				// here and below.
				imageLoader.displayImage(pm.getJumper().getAvatar(), imageView);
			}
			if (nameView != null) {
				nameView.setText(pm.getJumper().getFullName());
			}
			if (dateView != null) {
				dateView.setText(pm.getDate());
			}
			if (messageView != null) {
				messageView.setText(pm.getMessage());
			}
		}
		return view;
	}
}
