/*
 * Left slide-out menu drawn over the activity prepared by SlideoutActivity.prepare. onCreate
 * activates SlideoutHelper, adds MenuFragment into the placeholder and opens the menu, and Back
 * closes it. MenuFragment builds five fixed rows, and their positions drive both the click switch
 * and the adapter's per-row icon rules, so reordering rows means changing both. Log Out asks for
 * confirmation, sends a logout request whose callback clears the network manager's token and user,
 * blanks the stored preferences and restarts at LoginActivity.
 */
package com.meldetor.groupjump;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.meldetor.groupjump.externals.SlideoutHelper;
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.social.GroupsActivity;
import com.meldetor.groupjump.social.MessagesActivity;
import com.meldetor.groupjump.social.UpdatesActivity;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"NewApi", "ValidFragment"})
@TargetApi(11)
public class ListMenuActivity extends FragmentActivity {
	// Map keys for a row's title and icon resource, shared by MenuFragment and ListMenuAdapter.
	private static final String TITLE_KEY ="imageName";
	private static final String ICON_KEY = "imagesFromDrawable";
	private SlideoutHelper mSlideoutHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mSlideoutHelper = new SlideoutHelper(this);
		// Activated before the fragment is added and before openLeft slides the menu in.
		mSlideoutHelper.activate();
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.slideout_placeholder, new MenuFragment(), "menu")
				.commit();
		mSlideoutHelper.openLeft();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every selection is reported as handled. Only home finishes the activity.
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			return true;
		}
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back is consumed and handed to closeLeft instead of the default behavior.
		case KeyEvent.KEYCODE_BACK: {
			result = true;
			mSlideoutHelper.closeLeft();
			break;
		}
		default: {
			result = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return result;
	}
	
	public static class MenuFragment extends ListFragment {
		private ListMenuAdapter adapter;
		
		protected ArrayList<HashMap<String, Object>> listMenuItems;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// Rebuilt on each onActivityCreated, always in the same order.
			listMenuItems = new ArrayList<HashMap<String,Object>>();
			
			HashMap<String, Object> flowItem = new HashMap<String, Object>();
			flowItem.put(TITLE_KEY,"Flow");
			flowItem.put(ICON_KEY,R.drawable.ic_list_update);
			listMenuItems.add(flowItem);

			HashMap<String, Object> jumpsitesItem = new HashMap<String, Object>();
			jumpsitesItem.put(TITLE_KEY,"Jumpsites");
			jumpsitesItem.put(ICON_KEY, R.drawable.ic_list_groups);
			listMenuItems.add(jumpsitesItem);
			
			HashMap<String, Object> updatesItem = new HashMap<String, Object>();
			updatesItem.put(TITLE_KEY,"Updates");
			updatesItem.put(ICON_KEY, R.drawable.ic_list_update);
			listMenuItems.add(updatesItem);
			
			HashMap<String, Object> messagesItem = new HashMap<String, Object>();
			messagesItem.put(TITLE_KEY,"Messages");
			messagesItem.put(ICON_KEY, R.drawable.ic_list_message);
			listMenuItems.add(messagesItem);
			
			HashMap<String, Object> logoutItem = new HashMap<String, Object>();
			logoutItem.put(TITLE_KEY,"Log Out");
			logoutItem.put(ICON_KEY, android.R.drawable.ic_lock_power_off);
			listMenuItems.add(logoutItem);

			adapter = new ListMenuAdapter(getActivity(), R.layout.row_text_with_image, listMenuItems);
			
			setListAdapter(adapter);
			getListView().setCacheColorHint(Color.TRANSPARENT);
			getListView().setBackgroundColor(getResources().getColor(R.color.black3));
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			// Positions follow the order the rows were added: 0 Flow, 1 Jumpsites, 2 Updates, 3
			// Messages, 4 Log Out.
			switch(position) {
			case 0:
				((ListMenuActivity)getActivity()).getSlideoutHelper().closeLeft();
				break;
			case 1:
				Intent intentForGroups = new Intent(getActivity(), GroupsActivity.class);
				startActivity(intentForGroups);
				break;
			case 2:
				Intent intentForUpdates = new Intent(getActivity(), UpdatesActivity.class);
				startActivity(intentForUpdates);
				break;
			case 3:
				Intent intentForMessages = new Intent(getActivity(), MessagesActivity.class);
				startActivity(intentForMessages);
				break;
			case 4:
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Are you sure you want to log out from GroupJump?")
				       .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   LogoutProcess handler = new LogoutProcess();
				        	   // The request is sent first. Its reply reaches LogoutProcess even
				        	   // after this activity finishes.
				        	   AppNetworkManager.sharedInstance.requestLogout(handler);
				        	   
				        	   SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.meldetor.groupjump", Context.MODE_PRIVATE);
				        	   // The stored token and user info are overwritten with empty
				        	   // strings, with a separate commit for each.
				        	   sharedPreferences.edit().putString("accessToken", "").commit();
				        	   sharedPreferences.edit().putString("userInfo", "").commit();
				        	   
				        	   Intent logoutIntent = new Intent(getActivity(), LoginActivity.class);
				        	   // Clears the whole task, so Back can not return to the screens of
				        	   // the session that ended, whether or not LoginActivity was in it.
				        	   logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				        	   startActivity(logoutIntent);
				        	   
				        	   getActivity().finish();
				           }
				       })
				       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				               // User cancelled the dialog
				           }
				       });
				// Create the AlertDialog object and show it
				builder.create().show();
				break;
			}
		}
		
	    class LogoutProcess implements URLRequestCallback {
	    	// Kept when the request is made, since the menu is finished before its reply.
	    	private final Context applicationContext = getActivity().getApplicationContext();

			@Override
			public void onRequestSuccess(Object info, String message) {			
				System.out.println("Successful Logout");
				
				// On success only the in-memory token and user are cleared.
				AppNetworkManager.sharedInstance.setAccessToken(null);
	        	AppNetworkManager.sharedInstance.setUser(null);
			}

			@Override
			public void onRequestStart(Object info, String message, URLRequest request) {
				// flush cached response strings.
        	    GroupJumpApplication.getURLRequestResultsCache().removeAllCachedResponseStrings();
			}

			@Override
			public void onRequestFailure(Object info, String message) {
				System.out.println("Failed Logout. But accessToken and userInfo must be set to null");
				// On failure the in-memory state is cleared as well, and GCM is unregistered using
				// the context kept when the request was made.
				AppNetworkManager.sharedInstance.setAccessToken(null);
	        	AppNetworkManager.sharedInstance.setUser(null);
	        	
	        	GCMRegistrar.unregister(applicationContext);
			}
	    	
	    }
	}
	
	// Used by menu row 0 to close the menu.
	public SlideoutHelper getSlideoutHelper() {
		return mSlideoutHelper;
	}
	
	public static class ListMenuAdapter extends ArrayAdapter<HashMap<String, Object>>{
		
		/**
		 * The same list given to super; getCount and getItem read it directly.
		 */
		private ArrayList<HashMap<String,Object>> menuItems;
		private ImageLoader imageLoader;
		private LayoutInflater inflater;
		
		public class ListMenuViewHolder {
	        TextView textView;
	        ImageView imageView;
	    }
		
		public ListMenuAdapter(Context context, int resource,
				ArrayList<HashMap<String, Object>> listMapItems) {
			super(context, resource, listMapItems);
			menuItems = listMapItems;
			// Used only to load the user's avatar into row 0.
			imageLoader = new ImageLoader(getContext());
		}
		
		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			View v = view;
			// New rows get a fresh holder stored as their tag, and recycled rows reuse their tag.
			// Both views are looked up again on every call.
			ListMenuViewHolder holder = new ListMenuViewHolder();
	        if (v == null) {
	        	inflater =(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	v = inflater.inflate(R.layout.row_text_with_image, null);
	            v.setTag(holder);
	        } else {
	        	holder = (ListMenuViewHolder) v.getTag();
	        }
	        
	        holder.textView = (TextView) v.findViewById(R.id.rowTextWithImageTextView);
	        
	        holder.imageView = (ImageView) v.findViewById(R.id.rowTextWithImageImageView);
	        
	        
	        holder.textView.setText((String)menuItems.get(position).get(TITLE_KEY));
	        holder.textView.setTextColor(getContext().getResources().getColor(R.color.white));
	        holder.imageView.setImageResource((Integer)menuItems.get(position).get(ICON_KEY));
	        
	        // Row 0 replaces its drawable icon with the signed-in user's avatar. Row 4 hides its
	        // icon but keeps the space, because INVISIBLE is not GONE.
	        if (position == 0) {
	        	imageLoader.displayImage(AppNetworkManager.sharedInstance.getUser().getAvatar(), holder.imageView); 
	        } else if (position == 4) {
	        	holder.imageView.setVisibility(View.INVISIBLE);
	        }
	        
	        v.setBackgroundColor( getContext().getResources().getColor(R.color.black3));
	        
	        return v;
		}
		
	}
	
}
