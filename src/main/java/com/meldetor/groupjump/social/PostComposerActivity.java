/*
 * Composer for group posts. The recipient button opens GroupPickerActivity with the current
 * recipients. Send passes the message text, the keys of the picked recipients and the attachments
 * to AppNetworkManager.sendPost, then closes the screen.
 */
package com.meldetor.groupjump.social;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.meldetor.groupjump.ComposerActivity;
import com.meldetor.groupjump.GroupPickerActivity;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;

import java.util.ArrayList;

public class PostComposerActivity extends ComposerActivity {

	@Override
	public void onClickRecipient(View view) {
		Intent intent = new Intent(this, GroupPickerActivity.class);
		intent.putExtra("recipients", recipients);
		startActivityForResult(intent, REQUEST_CODE_RECIPIENT_PICKER);
	}

	@Override
	public void onActionBarItemClick(int actionCode, View view) {
		switch (actionCode) {
		case ACTION_CODE_SEND:
			if (isValidToSend()) {
				// Send does nothing unless the composer is valid and at least one group is picked.
				if ((recipients != null) && (recipients.size() > 0)) {
					EditText messageEditText = (EditText) messageLayout.findViewWithTag("composerMessageTag");
					ArrayList<String> composerRecipients = new ArrayList<String>(recipients.size());
					composerRecipients.addAll(recipients.keySet());
					AppNetworkManager.sharedInstance.sendPost(this,messageEditText.getText().toString(),composerRecipients,attachments);
					// Closes at once without waiting for the post request to finish.
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

}
