/*
 * A sliding side-menu fragment whose rows open the app's screens and run logout. onActivityCreated
 * looks up six row views in the inflated layout and attaches a click listener to each one, and
 * every listener first checks that the fragment is still attached to an activity. The two update
 * callbacks are set through create and are handed to the group details screen through the shared
 * NotificationCenter. Logout sends a logout request to the server, then nullifySession wipes the
 * stored preferences, the in-memory state in both network managers and the Facebook session before
 * returning to MainActivity.
 */
package com.meldetor.jumpsite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.meldetor.groupjump.BaseSlidingFragmentActivity;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.dswd.R;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.CommonUtils;

public class ListMenuFragment extends Fragment{
	
	public static ListMenuFragment create(){
		return new ListMenuFragment();
	}
	
	/**
	 * Builds a menu that forwards both callbacks when the about row is tapped; if either argument
	 * is null, neither callback is forwarded.
	 */
	public static ListMenuFragment create(GroupDetailsActivity.GroupDetailsUpdateCallback updateCallbackForHomeFeed, GroupDetailsActivity.GroupDetailsUpdateCallback updateCallbackForCardDetails){
		ListMenuFragment f = create();
		
		f.setUpdateCallbackForHomeFeed(updateCallbackForHomeFeed);
		f.setUpdateCallbackForCardDetails(updateCallbackForCardDetails);
		
		return f;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates with no parent, so the container plays no part in resolving the layout root's
        // parameters.
        return inflater.inflate(R.layout.fragment_list_menu, null);
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

    	// Views are looked up here with getView(), which is non-null only after onCreateView has
    	// returned the inflated layout.
    	homeArea = (LinearLayout)getView().findViewById(R.id.home_area);
    	jumpsitesArea = (LinearLayout)getView().findViewById(R.id.jumpsites_area);
    	aboutArea = (LinearLayout)getView().findViewById(R.id.about_area);
    	estoreArea = (LinearLayout)getView().findViewById(R.id.estore_area);
    	logoutArea = (LinearLayout)getView().findViewById(R.id.logout_area);
    	settingsArea = (LinearLayout)getView().findViewById(R.id.settings_area);
    	
    	homeArea.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// Each handler re-checks getActivity() because a click can arrive after the
    			// fragment is detached, and getActivity() is then null.
    			if(getActivity() != null){
    				// Only activities directly derived from the sliding base can close the menu
    				if(getActivity().getClass().getSuperclass() == BaseSlidingFragmentActivity.class){
	    				BaseSlidingFragmentActivity fragmentActiviy = (BaseSlidingFragmentActivity)getActivity();
	    				// Home starts no activity; it only calls showContent on the hosting
	    				// sliding activity.
	    				fragmentActiviy.showContent();
    				}
    			}
    		}    		
    	});

    	jumpsitesArea.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(getActivity() != null){
					Intent intentForGroups = new Intent(getActivity(), GroupsActivity.class);
					startActivity(intentForGroups);
				}
			}    		
    	});
    	
    	aboutArea.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
    			if(getActivity() != null){
    				// Both callbacks must be set; if only one is, neither is registered, but
    				// GroupDetailsActivity is still started.
    				if((getUpdateCallbackForHomeFeed() != null) && (getUpdateCallbackForCardDetails() != null)){
						Notification note = new Notification();
						note.addData("updateCallbackForHomeFeed", getUpdateCallbackForHomeFeed());
						note.addData("updateCallbackForCardDetails", getUpdateCallbackForCardDetails());
						// The callbacks travel through the shared NotificationCenter under the key
						// groupDetailsUpdateCallback rather than as Intent extras, and they are
						// registered before startActivity is called.
						NotificationCenter.INSTANCE.register("groupDetailsUpdateCallback", note);
    				}
    				
    				Intent intentForGroupDetails = new Intent(getActivity(), GroupDetailsActivity.class);
    				startActivity(intentForGroupDetails);
    			}
			}    		
    	});

        settingsArea.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    Intent intent = new Intent(getActivity(), SettingsActivity.class);

                    getActivity().startActivity(intent);
                }
            }
        });

        estoreArea.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    Intent intent = new Intent(getActivity(), StoreActivity.class);
                    // The store screen receives its page address as the storeUrl extra.
                    intent.putExtra("storeUrl", "http://html5.groupstore.example/");

                    getActivity().startActivity(intent);
                }
            }
        });
        // The store row keeps its listener but is hidden with GONE, so it takes no space and
        // cannot be tapped.
        estoreArea.setVisibility(View.GONE);

        logoutArea.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v) {
    			if(getActivity() != null){
	       	        // Logout asks for confirmation first; only the positive button runs the
	       	        // teardown, and Cancel just dismisses the dialog.
	       	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	       	        builder.setMessage("Are you sure you want to log out?")
	       	               .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
	       	                   public void onClick(DialogInterface dialog, int id) {
	       	                	   LogoutProcess handler = new LogoutProcess();
		       	                   AppNetworkManager networkManager = AppNetworkManager.sharedInstance;
		       	                   // The shared network manager is given the token from the app's
		       	                   // own manager before the request, so the logout call carries
		       	                   // the token that nullifySession is about to clear.
		       	                   networkManager.setAccessToken(com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.getAccessToken());
		       	                   // LogoutProcess ignores every outcome, so the local logout
		       	                   // below runs right after the request is issued, whether or not
		       	                   // the server call succeeds.
		       	                   networkManager.requestLogout(handler);
		       	                   
		       	                   nullifySession(getActivity());

		       	                   // Unregisters this device from GCM push messages, using the
		       	                   // application context.
		       	                   GCMRegistrar.unregister(getActivity().getApplicationContext());
		       	                   
		       	                   Intent logoutIntent = new Intent(getActivity(), MainActivity.class);
		       	                   // CLEAR_TOP removes any activities above an existing
		       	                   // MainActivity in the task, and finish() then removes the
		       	                   // screen that hosts this menu.
		       	                   logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		       	                       	                     	                       
		       	                   startActivity(logoutIntent);
		       	                   
		       	                   getActivity().finish();
	       	                   }
	       	               })
	       	               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	       	                   public void onClick(DialogInterface dialog, int id) {
	       	                       
	       	                   }
	       	               });
	       	        // Create the AlertDialog object and show it
	       	        builder.create().show();
    			}
			}   		
    	});
    }
    
    /**
     * Menu rows found in onActivityCreated; each LinearLayout acts as one tappable item.
     */
    private LinearLayout homeArea;
    private LinearLayout jumpsitesArea;
    private LinearLayout logoutArea;
    private LinearLayout aboutArea;
    private LinearLayout settingsArea;
    private LinearLayout estoreArea;
    
    /**
     * Callbacks forwarded to the group details screen; they stay null when the no-argument create
     * is used.
     */
    private GroupDetailsActivity.GroupDetailsUpdateCallback updateCallbackForHomeFeed;
    private GroupDetailsActivity.GroupDetailsUpdateCallback updateCallbackForCardDetails;
    /**
     * Receives the logout request's lifecycle events; all three methods are empty, so results are
     * neither reported nor retried.
     */
    public class LogoutProcess implements URLRequestCallback{
		@Override
		public void onRequestStart(Object requestObject,
				String requestCategory, URLRequest urlRequest) {}
		@Override
		public void onRequestSuccess(Object requestObject, String requestCategory) {}
		@Override
		public void onRequestFailure(Object requestObject, String requestCategory) {}
    }
    
    /**
     * Static so it can run from any Context. It clears the stored session keys, then the in-memory
     * copies, then the Facebook session, then application data. Each preference write is a
     * separate synchronous commit. The strings become empty, which isSessionValid treats as
     * absent, and the notification flag becomes false.
     */
    public static void nullifySession(Context context){
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putString(MainActivity.CACHE_KEY_ACCESS_TOKEN, "").commit();
        preferences.edit().putString(MainActivity.CACHE_KEY_CARD_INFO, "").commit();
        preferences.edit().putString(MainActivity.CACHE_KEY_USER_INFO, "").commit();
        preferences.edit().putString(MainActivity.CACHE_KEY_GROUP_INFO, "").commit();
        preferences.edit().putBoolean(MainActivity.CACHE_KEY_NOTIF_TOGGLE, false).commit();
        
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setAccessToken(null);
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setUser(null);
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setCard(null);
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setGroup(null);
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setNotificationEnabled(false);
        
        // The shared network manager keeps its own copy of the token, set by MainActivity, so it
        // is cleared separately.
        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setAccessToken(null);
       
        nullifyFBSession(context);
        
        CommonUtils.INSTANCE.clearApplicationData(context);
    }
    /**
     * Closes the Facebook session and clears its stored token, whether or not a session is
     * currently active.
     */
    public static void nullifyFBSession(Context context){
    	Session session = Session.getActiveSession();

    	if(session != null){
            // closeAndClearTokenInformation removes the cached token; the active session is then
            // unset, so later getActiveSession calls return null.
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.getActiveSession().close();
    		Session.setActiveSession(null);
    	}
    	else{
    		// No active session: build one for the app so its stored token can be cleared
    		Session fbSession = new Session.Builder(context).setApplicationId((String)AppAtlas.FB_APP_ID.getValue()).build();

        	if(fbSession != null){
               Session.setActiveSession(fbSession);
               fbSession.closeAndClearTokenInformation();
               fbSession.close();
               Session.setActiveSession(null);
        	}
    	}
    }

	public GroupDetailsActivity.GroupDetailsUpdateCallback getUpdateCallbackForHomeFeed() {
		return updateCallbackForHomeFeed;
	}

	public void setUpdateCallbackForHomeFeed(GroupDetailsActivity.GroupDetailsUpdateCallback updateCallbackForHomeFeed) {
		this.updateCallbackForHomeFeed = updateCallbackForHomeFeed;
	}

	public GroupDetailsActivity.GroupDetailsUpdateCallback getUpdateCallbackForCardDetails() {
		return updateCallbackForCardDetails;
	}

	public void setUpdateCallbackForCardDetails(GroupDetailsActivity.GroupDetailsUpdateCallback updateCallbackForCardDetails) {
		this.updateCallbackForCardDetails = updateCallbackForCardDetails;
	}
}
