/*
 * Lists Card objects in text-with-image rows from which the user picks a card. One image loader
 * made in the constructor is passed, with each card and its row, to the shared helper that fills
 * the row. With an empty list getView returns the passed-in view unchanged.
 */
package com.meldetor.groupjump.models.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppAdapterHelper;
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;
import com.meldetor.groupjump.models.cards.Card;

import java.util.ArrayList;

public class MyCardPickerAdapter extends ArrayAdapter<Card> {
	protected ArrayList<Card> items;
	
	public static class MyCardListItemHolder { 
		public ImageView imageView;
		public TextView nameView;
	};
	
	
	private ImageLoader imageLoader;
	
	public MyCardPickerAdapter(Context context, int textViewResourceId, ArrayList<Card> items) {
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
		// Stored as the tag of newly inflated rows only; the helper receives the row itself, not
		// this holder.
		MyCardPickerAdapter.MyCardListItemHolder holder = new MyCardPickerAdapter.MyCardListItemHolder();
		if (items.size() > 0) {
			if (view == null) {
				LayoutInflater inflater =  (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_text_with_image, null);
				view.setTag(holder);
			} else {
				holder = (MyCardListItemHolder) view.getTag();
			}
			// Reset on every bind, so whatever background a recycled row carried is replaced
			// before the card is drawn.
			view.setBackgroundColor(Color.TRANSPARENT);
			Card item = items.get(position);
			if (item != null) {
				// Null entries are skipped, leaving a recycled row showing its previous card.
				AppAdapterHelper.sharedInstance.bindMyCardListItemToView(item, view, imageLoader);
			}
		}
		return view;
	}
}
