/*
 * Supplies card views for a Gallery, building each through a shared utility and sizing it from
 * dimension resources. A view is created only when the Gallery has none to recycle. A recycled
 * view is returned as it is, without being rebuilt for the card at the new position.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.models.cards.Card;

import java.util.ArrayList;

public class CardViewsAdapter extends BaseAdapter {

	protected Context mContext;

	protected ArrayList<Card> items;

	public CardViewsAdapter(Context c, ArrayList<Card> cardItems) {
		mContext = c;
		items = cardItems;
	}

	public int getCount() {
		return (items == null || items.size() == 0) ? 0 : items.size();
	}

	public Object getItem(int position) {
		// Returns null for an empty list, but on a non-empty list an out-of-range position still
		// reaches ArrayList.get and throws.
		return (items.size() > 0) ? items.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (items != null && items.size() > 0) {
			Card card = items.get(position);
			if (card != null) {
				if (view == null) {
					view = AppUtils.sharedInstance.getContactCardView(card,
							mContext);
					int height = (int) mContext.getResources().getDimension(
							R.dimen.card_view_height);
					int width = (int) mContext.getResources().getDimension(
							R.dimen.card_view_width);
					view.setLayoutParams(new Gallery.LayoutParams(width, height));
				}
			}
		}
		// Null when the card is missing and there is no recycled view to return.
		return view;
	}
}
