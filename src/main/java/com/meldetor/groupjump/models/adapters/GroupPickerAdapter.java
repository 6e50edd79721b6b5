/*
 * Extends the group list for selection, highlighting each row whose group id is a key of the
 * shared selection map.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.models.social.groups.Group;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupPickerAdapter extends GroupsAdapter {

	protected HashMap<String, String> selectedGroups;

	public GroupPickerAdapter(Context context, int textViewResourceId,
			ArrayList<Group> items, HashMap<String, String> selectedGroups) {
		super(context, textViewResourceId, items);

		this.selectedGroups = selectedGroups;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		// Unlike the contact picker, an empty non-null map still runs the check, so every row gets
		// the unselected background reset.
		if (items != null && items.size() > 0 && selectedGroups != null) {
			Group group = items.get(position);
			if (group != null) {
				boolean isSelected = selectedGroups.containsKey(group.getId());
				if (isSelected) {
					view.setBackgroundResource(R.color.flesh2);
				} else {
					view.setBackgroundResource(R.color.flesh);
				}
			}
		}

		return view;
	}
}
