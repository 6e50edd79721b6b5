/*
 * Fills the profile form from the session's User on create, and save sends the form with this
 * activity as the callback. On success the same User object takes the form values and is written
 * to shared preferences. The notification checkbox writes its state at once, both to
 * AppNetworkManager and to preferences. An avatar change goes through the gallery picker,
 * onActivityResult turns the picked URI into a file path, and the upload reports to
 * UploadAvatarProcess, whose failures reuse this activity's toast.
 */
package com.meldetor.jumpsite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.Gson;
import com.meldetor.groupjump.helpers.filemanager.AppFileManager;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.dswd.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

/**
 * Edits the member's profile (names, username, password), changes the avatar from the gallery and
 * switches push notifications; it is the callback of the profile request.
 */
public class SettingsActivity extends SherlockActivity implements URLRequestCallback {

	/**
	 * Matched in onActivityResult; a result with any other request code is ignored.
	 */
	private static final int REQUEST_CODE_GALLERY = 1;

	/**
	 * Kept as fields because onRequestSuccess reads them again, so the cached values are what the
	 * fields hold when the reply arrives, not when save was tapped.
	 */
	private EditText etFirstName;
	private EditText etLastName;
	private EditText etUsername;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jumpsite_settings);

		etFirstName = (EditText)findViewById(R.id.jumpsiteSettingsFirstNameEditText);
		etLastName = (EditText)findViewById(R.id.jumpsiteSettingsLastNameEditText);
		etUsername = (EditText)findViewById(R.id.jumpsiteSettingsUsernameEditText);
		etPassword = (EditText)findViewById(R.id.jumpsiteSettingsPasswordEditText);

		User user = AppNetworkManager.INSTANCE.getUser();
		// Without a session user the fields start empty.
		if(user != null){
			etFirstName.setText(user.getFirstName());
			etLastName.setText(user.getLastName());
			etUsername.setText(user.getUserName());
		}

		CheckBox notificationCheckBox = (CheckBox)findViewById(R.id.jumpsiteSettingsNotificationCheckBox);
		// Set before the listener is attached, so showing the stored state does not write it back.
		notificationCheckBox.setChecked(AppNetworkManager.INSTANCE.isNotificationEnabled());
		notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppNetworkManager.INSTANCE.setNotificationEnabled(isChecked);
				// commit() writes synchronously, under the key MainActivity defines.
				getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(MainActivity.CACHE_KEY_NOTIF_TOGGLE, isChecked).commit();
			}
		});
	}

	public void save(View v){
		User user = AppNetworkManager.INSTANCE.getUser();
		// The email is not editable on this screen; it is passed through from the session user, or
		// as null when there is none.
		String email = (user != null) ? user.getEmail() : null;
		// An empty password is left out of the request, so the current one is kept.
		String password = etPassword.getText().length() > 0 ? etPassword.getText().toString() : null;

		AppNetworkManager.INSTANCE.requestEditSettings(this, etFirstName.getText().toString(), etLastName.getText().toString(),
				email, password, etUsername.getText().toString());
	}

	public void changeAvatar(View v){
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or one with no URI skips the upload.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_GALLERY && data != null && data.getData() != null){
			String avatarFilePath = AppFileManager.sharedInstance.getRealPathFromURI(data.getData(), this);
			AppNetworkManager.INSTANCE.requestUploadAvatar(new UploadAvatarProcess(), avatarFilePath);
		}
	}

	/**
	 * The profile was saved: the session's user takes the new values and is cached again.
	 */
	@Override
	public void onRequestSuccess(Object info, String message) {
		User user = AppNetworkManager.INSTANCE.getUser();
		if(user != null){
			user.setFirstName(etFirstName.getText().toString());
			user.setLastName(etLastName.getText().toString());
			user.setUserName(etUsername.getText().toString());
			// The full name is rebuilt as "first last", so "Ana" and "Lee" give "Ana Lee", and a
			// blank last name leaves a trailing space ("Ana ").
			user.setFullName(String.format("%s %s", user.getFirstName(), user.getLastName()));

			getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString(MainActivity.CACHE_KEY_USER_INFO, new Gson().toJson(user)).commit();
			// Cached first, then set on AppNetworkManager, so both hold the updated user.
			AppNetworkManager.INSTANCE.setUser(user);
		}

		// Shown even when there was no session user to update.
		Toast.makeText(this, "Settings saved.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {}

	@Override
	public void onRequestFailure(Object info, String message) {
		Toast.makeText(this, message != null ? message : "Something went wrong.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Callback of the avatar upload.
	 */
	public class UploadAvatarProcess implements URLRequestCallback{
		@Override
		public void onRequestStart(Object info, String message, URLRequest request) {}

		@Override
		public void onRequestSuccess(Object info, String message) {
			Toast.makeText(SettingsActivity.this, "Avatar changed.", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onRequestFailure(Object info, String message) {
			// Delegates so both requests share the same fallback text.
			SettingsActivity.this.onRequestFailure(info, message);
		}
	}
}
