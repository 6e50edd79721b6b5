/*
 * Supplies tab views for a swipey tab strip, inflating a new tab button for each index and
 * labelling it from the titles array. With the one-argument constructor, or an index beyond the
 * array, the tab keeps its layout's own text.
 */
package com.meldetor.groupjump.models.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.astuetz.viewpager.extensions.SwipeyTabButton;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.meldetor.groupjump.R;

public class MemberManagementTabsAdapter implements TabsAdapter {

	private Context		context;
	private String[]	tabItems;
	
	public MemberManagementTabsAdapter (Context context) {
		this.context = context;
	}
	
	public MemberManagementTabsAdapter (Context context, String[] tabItems) {
		this(context);
		this.tabItems = tabItems;
	}
	@Override
	public View getView(int i) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		SwipeyTabButton item = (SwipeyTabButton) inflater.inflate(R.layout.tab_swipey,null);
		// Example: with 3 titles, index 3 leaves the default label instead of throwing.
		if (tabItems != null && tabItems.length > 0 && i < tabItems.length) {
			item.setText(tabItems[i]);
		}
		return item;
	}

}
