package com.meldetor.groupjump;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * Logs the member in with email and password, then fetches the member's info, keeps token and
 * member in the shared preferences the other screens read, and opens the flow.
 */
public class LoginActivity extends Activity implements URLRequestCallback {
	protected EditText emailEditText;
	protected EditText passwordEditText;
	protected Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		AppUtils.sharedInstance.changeTextViewFont(this, findViewById(android.R.id.content), R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");

		emailEditText = (EditText) findViewById(R.id.loginEmailEditText);
		passwordEditText = (EditText) findViewById(R.id.loginPasswordEditText);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickLogin(v);
			}
		});
	}

	public void onClickLogin(View v) {
		// The answers come back through the callback methods below: first the login, then the
		// member info.
		AppNetworkManager.sharedInstance.requestLogin(this, emailEditText.getText().toString(), passwordEditText.getText().toString());
	}

	// =======================
	// URLRequestCallback
	// =======================
	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		// Kept disabled while a request runs so another tap sends no second login; only a failure
		// enables it again.
		loginButton.setEnabled(false);
	}

	/**
	 * The login request answers with a Boolean (its request has already handed the token to the
	 * network manager); the member info request that follows answers with the User.
	 */
	@Override
	public void onRequestSuccess(Object info, String message) {
		// Boolean.TRUE.equals also covers null and FALSE, which fall through to the checks below.
		if (Boolean.TRUE.equals(info)) {
			AppNetworkManager.sharedInstance.getUserInfo(this);
		} else if (info != null && info.getClass() == User.class) {
			User user = (User) info;
			// commit() writes synchronously, so token and member are stored before the flow screen
			// starts and reads them.
			getSharedPreferences("com.meldetor.groupjump", MODE_PRIVATE).edit()
					.putString("accessToken", AppNetworkManager.sharedInstance.getAccessToken())
					.putString("userInfo", new Gson().toJson(user))
					.commit();
			AppNetworkManager.sharedInstance.setUser(user);

			// FlowSlidingActivity registers the device for push notifications when it starts.
			startActivity(new Intent(this, FlowSlidingActivity.class));
			finish();
		} else {
			// Any other answer, null included, is reported as a failed login.
			onRequestFailure(info, "Log in failed.");
		}
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		// Enabled again so the member can retry.
		loginButton.setEnabled(true);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
