/*
 * Shows a list of cards as rows inflated from one text-with-image layout, handing each card to a
 * shared helper that fills the row. Recycled rows are reused as given, and the field binding
 * happens inside the helper, which receives the adapter's single image loader.
 */
package com.meldetor.groupjump.models.adapters;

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
import com.meldetor.groupjump.models.cards.MembershipCard;

import java.util.ArrayList;

public class CardListAdapter extends ArrayAdapter<Card> {
	protected ArrayList<Card> items;

	public static class CardListItemHolder {
		public TextView nameView;
		public ImageView imageView;
	}

	private ImageLoader imageLoader;

	public CardListAdapter(Context context, int textViewResourceId,
			ArrayList<Card> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		imageLoader = new ImageLoader(getContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// An empty list returns convertView untouched, which is null when the list asks for a
		// fresh row.
		if (items.size() > 0) {
			CardListItemHolder holder = new CardListItemHolder();
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_text_with_image, null);
				view.setTag(holder);
			} else {
				holder = (CardListItemHolder) view.getTag();
			}

			// Reset on every call because a recycled row may still carry a background color set on
			// an earlier pass.
			view.setBackgroundColor(Color.TRANSPARENT);

			Card card = items.get(position);
			if (card != null) {
				// Exact class comparison: only MembershipCard itself takes the membership binding,
				// and any subclass of it falls through to the generic card binding.
				if (card.getClass() == MembershipCard.class) {
					AppAdapterHelper.sharedInstance
							.bindMembershipCardListItemToView(
									(MembershipCard) card, view, imageLoader);
				} else {
					AppAdapterHelper.sharedInstance.bindCardListItemToView(
							card, view, imageLoader);
				}
			}
		}

		return view;
	}
}
