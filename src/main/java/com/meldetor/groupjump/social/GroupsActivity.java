/*
 * Lists the groups returned by getGroupsList alphabetically and opens a group's feed when one is
 * tapped. onCreate sets up the loading indicator, title font and action bar, then sends the
 * request. onRequestSuccess sorts the returned groups by name, ignoring case, stores them and sets
 * the adapter; success and failure both hide the indicator. A tap hands the chosen group to
 * GroupFeedsActivity through the NotificationCenter "group" entry before starting it, and the
 * Explore item opens PublicGroupsActivity.
 */
package com.meldetor.groupjump.social;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.helpers.OnClickActionBarItemListener;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.GroupsAdapter;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupsActivity extends ListActivity implements URLRequestCallback, OnClickActionBarItemListener.OnClickActionBarItemCallback {
	/**
	 * Holds Group elements once loaded; it is cast back to ArrayList<Group> when the adapter is
	 * built.
	 */
	protected ArrayList<?> groups;
	
	protected View initialLoadingIndicatorView;
	protected final int ACTION_CODE_EXPLORE = 1;
	
	/**
	 * Linear scan that returns the first group whose id equals id, or null for a null or empty
	 * list or when nothing matches. For example, ids [a, b, b] with id b return the element at
	 * index 1.
	 */
	public static Group searchById(String id, ArrayList<Group> sitesList){
        Group group = null;
        
        if(sitesList != null && sitesList.size() > 0){
            for(Group aGroup : sitesList){
                if(aGroup != null && aGroup.getId().equals(id)){
                    group = aGroup;
                    break;
                }
            }
        }

        return group;
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        
        initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(findViewById(android.R.id.content), R.id.groupsInitialLoadingIndicator, "Loading", "Jumpsites");
        
        AppUtils.sharedInstance.changeTextViewFont(this, findViewById(android.R.id.content), R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");
        
        AppUtils.sharedInstance.setUpActionBarItem1(this, findViewById(android.R.id.content), R.id.groupsActionBar, ACTION_CODE_EXPLORE, "Explore");
        
        AppNetworkManager.sharedInstance.getGroupsList(this);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	    	
    	// The list has no header, so the position indexes groups directly.
    	Group group = (Group)groups.toArray()[position];
    	
    	Notification note = new Notification();
    	note.addData("data", group);
    	// Registered before startActivity so that GroupFeedsActivity.onCreate finds the group.
    	NotificationCenter.INSTANCE.register("group", note);
    	
    	Intent intent = new Intent(this, GroupFeedsActivity.class);
    	startActivity(intent);
    }
    
    @SuppressWarnings("unchecked")
    protected void setCustomListAdapter(){
        // An empty result sets no adapter, so any adapter already shown stays in place.
        if(groups != null && groups.size() > 0){
            GroupsAdapter adapter = new GroupsAdapter(this, R.layout.row_text_with_image, (ArrayList<Group>)groups);
            this.setListAdapter(adapter);
        }
    }

	@Override
	public void onRequestSuccess(Object info, String message) {
		if(info != null && info.getClass() == java.util.ArrayList.class){
            @SuppressWarnings("unchecked")
			ArrayList<Group> groups = (ArrayList<Group>)info;
            // Sorted in place before being stored, so list positions follow name order.
            sortGroupsFromAtoZ(groups);//sort groups ascending
            this.groups = groups;
            
			setCustomListAdapter();
        }
		
		toggleInitialLoadingIndicatorView(View.GONE);
	}


	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		toggleInitialLoadingIndicatorView(View.VISIBLE);
	}


	@Override
	public void onRequestFailure(Object info, String message) {
		toggleInitialLoadingIndicatorView(View.GONE);
	}
	
	private void toggleInitialLoadingIndicatorView(int visibility){
		if(initialLoadingIndicatorView != null){
			if(initialLoadingIndicatorView.getVisibility() != visibility){
				initialLoadingIndicatorView.setVisibility(visibility);
			}
		}
	}
	
	/**
	 * Case-insensitive order, for example "alpha", "Beta", "gamma". A null list is left alone.
	 */
	public static void sortGroupsFromAtoZ(ArrayList<Group> groups){
		if(groups != null){
			Collections.sort(groups, new Comparator<Group>(){
				@Override
				public int compare(Group g1, Group g2) {
					return g1.getName().compareToIgnoreCase(g2.getName());
				}
			});
		}
	}
	

	@Override
	public void onActionBarItemClick(int actionCode, View view) {
		// Any action code opens the public groups screen.
		Intent publicGroupsIntent = new Intent(this, PublicGroupsActivity.class);
		startActivity(publicGroupsIntent);
		
	}
   
    
}
