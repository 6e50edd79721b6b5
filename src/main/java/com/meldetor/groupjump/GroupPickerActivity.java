/*
 * Reuses the group list from GroupsActivity as a multi-select picker. The caller passes a map of
 * group id to avatar under "recipients". Each tap adds a group to that map or removes it and
 * recolors the row. The "Done" action bar button returns the map as the result with RESULT_OK.
 */
package com.meldetor.groupjump;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.meldetor.groupjump.helpers.OnClickActionBarItemListener;
import com.meldetor.groupjump.models.adapters.GroupPickerAdapter;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.social.GroupsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupPickerActivity extends GroupsActivity implements OnClickActionBarItemListener.OnClickActionBarItemCallback {

	/**
	 * Maps group id to avatar. If the caller passed no map it stays null, and taps then do
	 * nothing.
	 */
	protected HashMap<String, String> recipients;
	
	/**
	 * Passed to the listener for the Done button and matched in onActionBarItemClick.
	 */
	private final int ACTION_CODE_MENU_1 = 1;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Add action bar
		ViewGroup actionBarLayout = (ViewGroup)findViewById(R.id.groupsActionBar);
		if (actionBarLayout != null) {
			// menu.1
			Button menu1 = (Button)actionBarLayout.findViewById(R.id.headerViewActionBarMenu1);
			if (menu1 != null) {
				menu1.setVisibility(View.VISIBLE);
				menu1.setText("Done");
				menu1.setOnClickListener(new OnClickActionBarItemListener(this, ACTION_CODE_MENU_1));
			}
		}
		
		recipients = (HashMap<String, String>)getIntent().getSerializableExtra("recipients");		
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	protected void setCustomListAdapter() {
		// No adapter is set when groups is null or empty.
		if (groups != null && groups.size() > 0) {
			// Gives the adapter the same recipients map that taps change.
			GroupPickerAdapter adapter = new GroupPickerAdapter(this, R.layout.row_text_with_image, (ArrayList) groups, recipients);
			setListAdapter(adapter);
		}	
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		if (recipients != null && groups != null && groups.size() > 0) {
			Group group = (Group) groups.get(position);
			Log.i("<groupPickerItemClicked>", "group item clicked : <" + group.getName() + ">");
			// A group without an id or an avatar cannot be selected.
			if (group != null && group.getId() != null && group.getAvatar() != null) {
				// Toggles by id: a group already present is removed and its row turns flesh, and a
				// missing group is added and its row turns flesh2.
				boolean hasGroup = recipients.containsKey(group.getId());
				
				if (hasGroup) {
					// change background color
					v.setBackgroundResource(R.color.flesh);
					
					recipients.remove(group.getId());			
				} else {
					// change background color
					v.setBackgroundResource(R.color.flesh2);
					
					recipients.put(group.getId(), group.getAvatar());
				}		
			}
		}
    }

	@Override
	public void onActionBarItemClick(int actionCode, View view) {
		if (actionCode == ACTION_CODE_MENU_1) {
			// Set recipients and return to the caller activity.
			Intent intent = new Intent();
			// HashMap is Serializable, so the whole selection travels back as one extra.
			intent.putExtra("recipients", recipients);
			setResult(RESULT_OK, intent);
			
			finish();
		}	
	}

}
