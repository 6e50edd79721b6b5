package com.meldetor.jumpsite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.dswd.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.models.MemberResultInfo;

/**
 * Logs a member into the premium company with email and password or with Facebook, and offers the
 * forgot-password dialog.
 */
public class LoginActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jumpsite_login);
	}

	public void login(View v){
		String email = ((EditText)findViewById(R.id.jumpsiteLoginEmailEditText)).getText().toString();
		String password = ((EditText)findViewById(R.id.jumpsiteLoginPasswordEditText)).getText().toString();

		AppNetworkManager.INSTANCE.requestLoginInPremium(new MemberLoginProcess(this), email, password);
	}

	public void loginWithFacebook(View v){
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				// The callback also fires for states other than opened; only an opened session
				// goes on to the profile request.
				if(session.isOpened()){
					// The member is logged in with the Facebook profile and the Facebook token.
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							// A null user ends the flow with no message.
							if(user != null){
								AppNetworkManager.INSTANCE.requestLoginUsingFBInPremium(new MemberLoginProcess(LoginActivity.this),
										user.getFirstName(), user.getLastName(), user.getUsername(),
										(String)user.getProperty("email"), user.getId(), session.getAccessToken());
							}
						}
					}).executeAsync();
				}
			}
		});
	}

	public void forgotPassword(View v){
		ForgotPasswordDialog dialog = new ForgotPasswordDialog();
		dialog.show(getSupportFragmentManager(), "forgotPassword");
	}

	/**
	 * Callback for a log-in or registration request: a MemberResultInfo with a card is followed by
	 * the request for the company's default group, and with that group the session is cached,
	 * MainActivity is closed, HomeActivity is opened and the given activity finishes. A failure
	 * shows the server's message and leaves the activity open.
	 */
	public static class MemberLoginProcess implements URLRequestCallback{
		private Activity activity;
		private MemberResultInfo memberResultInfo;

		public MemberLoginProcess(Activity activity){
			this.activity = activity;
		}

		@Override
		public void onRequestStart(Object info, String message, URLRequest request) {}

		@Override
		public void onRequestSuccess(Object info, String message) {
			// One MemberLoginProcess serves two requests: while memberResultInfo is null the
			// answer is the log-in result, afterwards it is the default group. That is why each
			// log-in builds a new instance.
			if(memberResultInfo == null){
				MemberResultInfo result = (MemberResultInfo)info;
				// A result without a card ends the flow with a message and no default-group
				// request.
				if(result != null && result.getCard() != null){
					memberResultInfo = result;
					// The parser leaves the card's company unset; later calls read it from the card.
					MembershipCard card = result.getCard();
					card.setCompany(result.getCompany());

					AppNetworkManager.INSTANCE.getDefaultGroup(this, card.getCompany(), result.getAccessToken());
				}
				else{
					Toast.makeText(activity, "Something went wrong.", Toast.LENGTH_LONG).show();
				}
			}
			else{
				// The default group, or null when the company has none
				Group group = (Group)info;
				MembershipCard card = memberResultInfo.getCard();
				Gson gson = new Gson();

				// group may be null; Gson then writes "null". If caching fails, the member stays
				// on this screen.
				if(MainActivity.cacheSession(activity, memberResultInfo.getAccessToken(), gson.toJson(card), gson.toJson(card.getJumper()), gson.toJson(group))){
					// The handler is null when no MainActivity has set it; HomeActivity is still
					// opened.
					if(MainActivity.finishHandler != null){
						MainActivity.finishHandler.sendEmptyMessage(0);
					}

					Intent intent = new Intent(activity, HomeActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
				else{
					Toast.makeText(activity, "Something went wrong.", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onRequestFailure(Object info, String message) {
			Toast.makeText(activity, message != null ? message : "Something went wrong.", Toast.LENGTH_LONG).show();
		}
	}
}
