/*
 * Shows a title-less dialog where the user types an email address to ask for a new password. Send
 * checks the address against the platform email pattern. If it matches, Send reads the app id, app
 * secret and premium id from AppAtlas and asks AppNetworkManager for the reset, passing the dialog
 * itself as the URLRequestCallback. The callback methods disable both buttons when a request
 * starts and re-enable them on success or failure, each with a toast. A success also dismisses the
 * dialog. Toasts and dismissal are guarded by getActivity(), so a callback that arrives after
 * detaching touches no Activity.
 */
package com.meldetor.jumpsite;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.dswd.R;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.ConnectionDetector;

public class ForgotPasswordDialog extends SherlockDialogFragment implements
		URLRequestCallback {
	private Button btnCancel;
	private Button btnSend;
	private EditText etEmailAddress;

	private boolean isValidEmail(String aEmail) {
		if (TextUtils.isEmpty(aEmail)) {
			return false;
		}

		return Patterns.EMAIL_ADDRESS.matcher(aEmail).matches();
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState) {
		View zView = aInflater
				.inflate(R.layout.dialog_forgot_password, null);

		btnCancel = (Button) zView.findViewById(R.id.cancel);
		btnSend = (Button) zView.findViewById(R.id.send);
		etEmailAddress = (EditText) zView.findViewById(R.id.email_address);

		// Captured because inside the anonymous listener "this" would be the listener, not the
		// dialog that must receive the request callbacks.
		final URLRequestCallback callback = this;
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				String email = etEmailAddress.getEditableText().toString();
				if (isValidEmail(email)) {
                    String appID = (String) AppAtlas.APP_ID.getValue();
                    String appSecret = (String) AppAtlas.APP_SECRET.getValue();
                    // The premium id is what the request uses as the subdomain.
                    String subdomain = (String) AppAtlas.PREMIUM_ID.getValue();

                    // The buttons are not disabled here; that waits for onRequestStart to be
                    // called back.
                    AppNetworkManager.INSTANCE.requestForgotPassword(callback, subdomain, appID, appSecret, email);
                    if (getActivity() != null) {
                        AppUtils.sharedInstance.hideSoftKeyboard(getActivity(),
                                etEmailAddress);
                    }
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Invalid email address.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				dismiss();
			}
		});

		return zView;
	}

	/**
	 * Keeps both buttons in the same state, so neither a second send nor a cancel is possible
	 * between onRequestStart and the matching success or failure.
	 */
	private void toggleButtons(boolean aEnabled) {
		btnCancel.setEnabled(aEnabled);
		btnSend.setEnabled(aEnabled);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The no-title feature must be requested before the window gets its content, so it is done
		// on the freshly created dialog.
		final Dialog dialog = super.onCreateDialog(savedInstanceState);

		// request a window without the title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	// URL Request callback overridden methods
	@Override
	public void onRequestSuccess(Object aInfo, String aMessage) {
		toggleButtons(true);
		if (getActivity() != null) {
			Toast.makeText(getActivity(),
					"New password was sent. Check your email.", Toast.LENGTH_LONG)
					.show();
		}

		// Once detached (the screen was rotated or closed) there is no fragment manager to dismiss
		// through; a left screen has saved its state, so the removal may not wait for it.
		if (getActivity() != null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onRequestStart(Object aInfo, String aMessage,
			URLRequest aRequest) {
		toggleButtons(false);
		if (getActivity() != null) {
			Toast.makeText(getActivity(),
					"Requesting for a new password. Please wait...",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRequestFailure(Object aInfo, String aMessage) {
		toggleButtons(true);
		if (getActivity() != null) {
			// Connectivity is checked only after a failure, so an offline device gets a fixed
			// message instead of whatever text the request reported.
			if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
				Toast.makeText(getActivity(), "No Internet Connection.",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), aMessage, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
