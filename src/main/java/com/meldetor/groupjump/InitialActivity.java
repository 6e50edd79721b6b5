/*
 * Routes each launch: FlowSlidingActivity when a stored user and access token both exist, and
 * LoginActivity otherwise.
 */
package com.meldetor.groupjump;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.models.social.User;

public class InitialActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		User userItem = AppUtils.sharedInstance.getUserInfoFromSharedPreferences(this);
		String accessToken = AppUtils.sharedInstance.getAccessTokenFromSharedPreferences(this);
		
		if (userItem != null && accessToken != null) {
			Intent intent = new Intent(this, FlowSlidingActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		
		// Finished right away, so Back from the next screen does not return to this empty
		// activity.
		finish();
	}

}
