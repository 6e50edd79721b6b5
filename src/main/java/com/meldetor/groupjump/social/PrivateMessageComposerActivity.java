/*
 * Composer for private messages. Picking recipients goes through ContactCardPickerActivity with
 * the current selection. Send hands the text, the recipient keys and the attachments to
 * AppNetworkManager.sendPrivateMessage and closes the screen.
 */
package com.meldetor.groupjump.social;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.meldetor.groupjump.ComposerActivity;
import com.meldetor.groupjump.ContactCardPickerActivity;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;

import java.util.ArrayList;

public class PrivateMessageComposerActivity extends ComposerActivity {

	@Override
	public void onClickRecipient(View view) {
		Intent intent = new Intent(this, ContactCardPickerActivity.class);
		intent.putExtra("recipients", recipients);
		startActivityForResult(intent, REQUEST_CODE_RECIPIENT_PICKER);
	}

	@Override
	public void onActionBarItemClick(int actionCode, View view) {
		switch (actionCode) {
		case ACTION_CODE_SEND:
			if (isValidToSend()) {
				// An invalid composer or an empty recipient map leaves the screen open and sends
				// nothing.
				if ((recipients != null) && (recipients.size() > 0)) {
					EditText messageEditText = (EditText) messageLayout
							.findViewWithTag("composerMessageTag");
					ArrayList<String> composerRecipients = new ArrayList<String>(recipients.size());
					composerRecipients.addAll(recipients.keySet());
					AppNetworkManager.sharedInstance.sendPrivateMessage(this,messageEditText.getText().toString(),composerRecipients,attachments);
					// Finishes right away; the outcome of the send request is not awaited here.
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

}
