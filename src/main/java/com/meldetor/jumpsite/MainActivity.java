/*
 * Entry screen that either goes straight to HomeActivity when a saved session can be restored or
 * offers login and registration. Session data lives in the package-named SharedPreferences under
 * the five CACHE_KEY constants: cacheSession writes them after login, isSessionValid reads and
 * parses them at start-up, and ListMenuFragment.nullifySession blanks them. Both restore paths
 * fill the same in-memory state: the app's AppNetworkManager gets the token, card, user, group and
 * notification flag, the shared network manager gets the token and user, and the image loader is
 * set up. A static handler lets other code finish this activity by sending message 0.
 */
package com.meldetor.jumpsite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.jumpsite.dswd.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

public class MainActivity extends SherlockFragmentActivity {
	/**
	 * Replaced on every onCreate, so message 0 finishes the most recently created MainActivity.
	 */
	public static ActivityFinishHandler finishHandler;
	public static final String CACHE_KEY_ACCESS_TOKEN = "accessToken";
	public static final String CACHE_KEY_CARD_INFO = "cardInfo";
	public static final String CACHE_KEY_USER_INFO = "userInfo";
	public static final String CACHE_KEY_GROUP_INFO = "groupInfo";
	public static final String CACHE_KEY_NOTIF_TOGGLE = "notificationEnabled";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The handler is set before any redirect, so it exists even when this activity finishes at
		// once.
		finishHandler = new ActivityFinishHandler(this);

		// A restorable session skips the welcome screen; redirectToHome finishes this activity, so
		// Back does not return to it.
		if(isSessionValid(this)){
			redirectToHome();
		}
	}
	
	/**
	 * login and join take a View parameter, the signature that layout onClick attributes require.
	 */
	public void login(View v){
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
	}
	
	public void join(View v){
		Intent intent = new Intent(this, RegisterActivity.class);
		
		startActivity(intent);
	}
	
	private void redirectToHome(){
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * Returns true only when the token and all three JSON strings are non-empty and each string
	 * parses to a non-null object; on success it also loads them into both network managers. A
	 * missing notification flag defaults to true. For example, after nullifySession the token is
	 * the empty string, so the check fails and nothing is loaded.
	 */
	public static boolean isSessionValid(Context context){
		if(context != null){
			Log.d("PACKAGE NAME",context.getPackageName());
			SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			String accessToken = preferences.getString(CACHE_KEY_ACCESS_TOKEN, "");
			String cardInfoJson = preferences.getString(CACHE_KEY_CARD_INFO, "");
			String userInfoJson = preferences.getString(CACHE_KEY_USER_INFO, "");
			String groupInfoJson = preferences.getString(CACHE_KEY_GROUP_INFO, "");
			boolean isNotificationEnabled = preferences.getBoolean(CACHE_KEY_NOTIF_TOGGLE, true);
	
			if(!TextUtils.isEmpty(accessToken) && (!TextUtils.isEmpty(accessToken)) && (!TextUtils.isEmpty(cardInfoJson)) && (!TextUtils.isEmpty(userInfoJson)) && (!TextUtils.isEmpty(groupInfoJson))){
				Gson gson = new Gson();
				MembershipCard card = gson.fromJson(cardInfoJson, MembershipCard.class);
				User user = gson.fromJson(userInfoJson, User.class);
				Group group = gson.fromJson(groupInfoJson, Group.class);
				
				// Gson returns null for some inputs, such as the JSON literal null, and this guard
				// rejects them.
				if((card != null) && (user != null) && (group != null)){
					AppNetworkManager.INSTANCE.setAccessToken(accessToken);
					AppNetworkManager.INSTANCE.setCard(card);
					AppNetworkManager.INSTANCE.setUser(user);
					AppNetworkManager.INSTANCE.setGroup(group);
					AppNetworkManager.INSTANCE.setNotificationEnabled(isNotificationEnabled);
															
					com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setAccessToken(accessToken);
					com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setUser(user);
	
					GroupJumpApplication.setImageLoader(context);
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Parses the strings before persisting and writes nothing unless all three objects are
	 * non-null, so a bad payload never replaces a stored session. A new session always starts with
	 * notifications enabled, and all keys are written in one edit with one commit.
	 */
	public static boolean cacheSession(Context context, String accessToken, String cardInfoJson, String userInfoJson, String groupInfoJson){
		if((context != null) && (!TextUtils.isEmpty(accessToken)) && (!TextUtils.isEmpty(cardInfoJson)) && (!TextUtils.isEmpty(userInfoJson)) && (!TextUtils.isEmpty(groupInfoJson))){
			Gson gson = new Gson();
			MembershipCard card = gson.fromJson(cardInfoJson, MembershipCard.class);
			User user = gson.fromJson(userInfoJson, User.class);
			Group group = gson.fromJson(groupInfoJson, Group.class);
			
			if((card != null) && (user != null) && (group != null)){
				SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
				preferences.edit().putString(CACHE_KEY_ACCESS_TOKEN, accessToken)
				                  .putString(CACHE_KEY_CARD_INFO, cardInfoJson)
				                  .putString(CACHE_KEY_USER_INFO, userInfoJson)
				                  .putString(CACHE_KEY_GROUP_INFO, groupInfoJson)
				                  .putBoolean(CACHE_KEY_NOTIF_TOGGLE, true)
				                  .commit();
								
				AppNetworkManager.INSTANCE.setAccessToken(accessToken);
				AppNetworkManager.INSTANCE.setCard(card);
				AppNetworkManager.INSTANCE.setUser(user);
				AppNetworkManager.INSTANCE.setGroup(group);
				AppNetworkManager.INSTANCE.setNotificationEnabled(true);
								
				com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setAccessToken(accessToken);
				com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setUser(user);

				GroupJumpApplication.setImageLoader(context);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Holds a strong reference to the activity, which stays reachable through the static field
	 * finishHandler until a later onCreate replaces it.
	 */
	public static class ActivityFinishHandler extends Handler{
		/**
		 * The activity to finish; it stays referenced until this handler is replaced.
		 */
		SherlockFragmentActivity act;
		
		public ActivityFinishHandler(SherlockFragmentActivity act){
			// The no-argument constructor binds the handler to the creating thread's looper, which
			// is the main thread when it is called from onCreate.
			super();
			this.act = act;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Message 0 closes the held activity
			switch(msg.what){
				// Any other what value is ignored.
				case 0:
					act.finish();
					break;
			}
		}
		
	}
}
