/*
 * Shows a list of Jumper objects in text-with-image rows, each with the person's avatar and full
 * name. One image loader is built with the adapter and shared by all rows. With an empty list
 * getView returns the passed-in view unchanged, which is null when nothing was recycled.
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
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;
import com.meldetor.groupjump.models.social.groups.Jumper;

import java.util.ArrayList;

public class LikersAdapter extends ArrayAdapter<Jumper> {

	protected ArrayList<Jumper> items;
	/**
	 * Attached as the tag of newly inflated rows, but its fields are never filled; each bind looks
	 * the child views up again.
	 */
	public static class LikerItemHolder { 
		public ImageView imageView;
		public TextView nameView;
	
	};
	/**
	 * Built once in the constructor so every row loads through the same loader.
	 */
	private ImageLoader imageLoader;
	
	public LikersAdapter(Context context, int textViewResourceId, ArrayList<Jumper> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.imageLoader = new ImageLoader(getContext());
    }
	
	/**
	 * Override getView method to return a text with image view instead of a simple text view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LikerItemHolder holder = new LikerItemHolder();
		// Guards the inflate and bind; an empty list skips both.
		if (items.size() > 0) {
			if (view == null) {
				LayoutInflater inflater =  (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_text_with_image, null);
				view.setTag(holder);
			} else {
				holder = (LikerItemHolder) view.getTag();
			}
			
			// Read straight from the list, so position must be in range.
			Jumper liker = items.get(position);
			if (liker != null) {
				ImageView imageView = 
						(ImageView) view.findViewById(R.id.rowTextWithImageImageView);
				TextView nameView = (TextView) view.findViewById(R.id.rowTextWithImageTextView);
				
				if (imageView != null) {
					// Use ImageLoader to load the image from url and show it in the image view
					imageLoader.displayImage(liker.getAvatar(), imageView);
				}
				if (nameView != null) {
					nameView.setText(liker.getFullName());
				}
			}
		}
		return view;
	}
}
