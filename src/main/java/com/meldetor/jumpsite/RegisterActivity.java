/*
 * Sends the five form fields with the company id PREMIUM_ID, and the reply goes to
 * LoginActivity.MemberLoginProcess with this activity. A successful registration therefore runs
 * the same default-group lookup and session caching as a login, then finishes this screen.
 */
package com.meldetor.jumpsite;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.meldetor.jumpsite.dswd.R;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

/**
 * Registers a new member in the premium company; a successful registration logs the member in
 * through LoginActivity.MemberLoginProcess.
 */
public class RegisterActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jumpsite_register);
	}

	public void join(View v){
		String firstName = ((EditText)findViewById(R.id.jumpsiteRegisterFirstNameEditText)).getText().toString();
		String lastName = ((EditText)findViewById(R.id.jumpsiteRegisterLastNameEditText)).getText().toString();
		String username = ((EditText)findViewById(R.id.jumpsiteRegisterUsernameEditText)).getText().toString();
		String email = ((EditText)findViewById(R.id.jumpsiteRegisterEmailEditText)).getText().toString();
		String password = ((EditText)findViewById(R.id.jumpsiteRegisterPasswordEditText)).getText().toString();

		// The fields go out as typed, empty strings included; nothing is checked here, and a
		// failure shows the server's message.
		AppNetworkManager.INSTANCE.requestRegistrationInPremium(new LoginActivity.MemberLoginProcess(this),
				firstName, lastName, username, email, password, (String)AppAtlas.PREMIUM_ID.getValue());
	}
}
