/*
 * Restyles the card list rows for picking contacts and shades the rows whose card's jumper id is a
 * key of the shared selection map. Every row is first reset to the unselected colors, since rows
 * are recycled.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.models.cards.Card;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactCardPickerAdapter extends CardListAdapter {

	protected HashMap<String, String> selectedContacts;

	public ContactCardPickerAdapter(Context context, int textViewResourceId,
			ArrayList<Card> items, HashMap<String, String> selectedContacts) {
		super(context, textViewResourceId, items);

		this.selectedContacts = selectedContacts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		if (view != null) {
			// Default unselected background, set before the selection check so a recycled row that
			// was selected does not keep its highlight.
			view.setBackgroundResource(R.color.flesh);

			TextView nameTextView = (TextView) view
					.findViewById(R.id.rowTextWithImageTextView);
			if (nameTextView != null) {
				nameTextView.setTextColor(getContext().getResources().getColor(
						R.color.blue));
			}

			ViewGroup dividerViewGroup = (ViewGroup) view
					.findViewById(R.id.rowTextWithImageDivider);
			if (dividerViewGroup != null) {
				dividerViewGroup.setBackgroundResource(android.R.color.white);
			}

			// With a null or empty selection map, every row stays on the default background.
			if (items != null && items.size() > 0 && selectedContacts != null
					&& selectedContacts.size() > 0) {
				Card card = items.get(position);
				if (card != null) {
					// Only the map's keys are checked here, and its values are not read.
					boolean isSelected = selectedContacts.containsKey(card
							.getJumper().getId());
					if (isSelected) {
						view.setBackgroundResource(R.color.flesh2);
					} else {
						view.setBackgroundResource(R.color.flesh);
					}
				}
			}
		}

		return view;
	}
}
