/*
 * Reuses the composer screen to post a plain status update: recipients and attachments are hidden,
 * and sending posts only the message text.
 */
package com.meldetor.groupjump.social;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.meldetor.groupjump.ComposerActivity;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;

public class UpdateComposerActivity extends ComposerActivity {

    ///
    /// </summary>
    /// This method performs any special layout changes we need to perform after the
    /// layout has been loaded

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either layout may be null, in which case it is left as it is.
        if (recipientsLayout != null) {
            recipientsLayout.setVisibility(View.GONE);
        }
        if (attachmentsLayout != null) {
            attachmentsLayout.setVisibility(View.GONE);
        }
    }

    /***********
     * The following are Action bar callbacks
     */

    /* (non-Javadoc)
     * @see com.meldetor.groupjump.helpers.OnClickActionBarItemListener.OnClickActionBarItemCallback#onActionBarItemClick(int, android.view.View)
     */
    @Override
    public void onActionBarItemClick(int actionCode, View view) {
        switch(actionCode) {
            case ACTION_CODE_SEND: {
                // Nothing is sent unless the inherited isValidToSend check passes. The screen
                // closes right after the request is sent, without waiting for its reply.
                if (isValidToSend()) {
                    // The message field is found by its tag inside messageLayout.
                    EditText messageEditText = (EditText) messageLayout.findViewWithTag("composerMessageTag");
                    AppNetworkManager.sharedInstance.sendUpdate(this, messageEditText.getText().toString());
                    finish();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

}
