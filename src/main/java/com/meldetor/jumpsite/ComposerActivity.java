package com.meldetor.jumpsite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.jumpsite.dswd.R;

import java.util.ArrayList;

/**
 * Composes a post to the one jumpsite named by the extras "groupId" and "groupName", sent with
 * the jumpsite session's token; the created posts go back as Gson JSON strings in the result
 * extra "newPosts".
 */
public class ComposerActivity extends com.meldetor.groupjump.ComposerActivity {

	private String groupId;
	/**
	 * Set when a send starts, so repeated taps do not send the post twice. It is cleared only on
	 * failure, because success finishes the activity.
	 */
	private boolean isSendingPost = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupId = getIntent().getStringExtra("groupId");

		// The jumpsite is chosen by the caller, so there is no recipient to pick; its name is shown
		// as the title instead.
		if (recipientsLayout != null) {
			recipientsLayout.setVisibility(View.GONE);
		}
		TextView title = (TextView) findViewById(R.id.headerViewActionBarTitle);
		// The layout may lack this title view. The name is then not shown.
		if (title != null) {
			title.setText(getIntent().getStringExtra("groupName"));
		}
	}

	@Override
	public void onActionBarItemClick(int actionCode, View view) {
		// Other action codes are not passed on to the base class.
		if (actionCode == ACTION_CODE_SEND && !isSendingPost && isValidToSend()) {
			EditText messageEditText = (EditText) messageLayout.findViewWithTag("composerMessageTag");
			// sendPost takes a list of group ids. Here it always holds just this jumpsite.
			ArrayList<String> groupIds = new ArrayList<String>(1);
			groupIds.add(groupId);

			isSendingPost = true;
			// sendPost belongs to the groupjump network manager, while the token comes from the
			// jumpsite session's own manager.
			AppNetworkManager.sharedInstance.sendPost(this, messageEditText.getText().toString(), groupIds, attachments,
					com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.getAccessToken());
		}
	}

	/**
	 * A String is the send's response, {"data":{"thread":[<Post>...]}}; anything else (the
	 * upload's GJFile) goes to the base class.
	 */
	@Override
	public void onRequestSuccess(Object info, String message) {
		// The class check tells the send's String response from the upload's result.
		if (info != null && info.getClass() == String.class) {
			// Stays empty when the response has no usable thread, and is still returned with
			// RESULT_OK.
			ArrayList<String> newPosts = new ArrayList<String>(0);
			Gson gson = new Gson();
			Object object = gson.fromJson((String) info, Object.class);

			if (object != null && object.getClass() == StringMap.class) {
				Object data = ((StringMap<?>) object).get("data");
				if (data != null && data.getClass() == StringMap.class) {
					Object thread = ((StringMap<?>) data).get("thread");
					if (thread != null && thread.getClass() == ArrayList.class) {
						for (Object postInfo : (ArrayList<?>) thread) {
							if (postInfo != null && postInfo.getClass() == StringMap.class) {
								Post post = new Post();
								URLRequestParser.sharedInstance.parsePostInfo((StringMap<?>) postInfo, post);
								// Each post goes back as Gson JSON. Gson leaves out each comment's
								// transient post field, so the Post to Comment cycle is not
								// followed.
								newPosts.add(gson.toJson(post));
							}
						}
					}
				}
			}

			Intent result = new Intent();
			result.putStringArrayListExtra("newPosts", newPosts);
			setResult(RESULT_OK, result);
			finish();
		} else {
			super.onRequestSuccess(info, message);
		}
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		// Only a failure during a send shows the toast and allows sending again. Other failures,
		// such as uploads, go to the base class.
		if (isSendingPost) {
			isSendingPost = false;
			// A null message falls back to a fixed text.
			Toast.makeText(this, message != null ? message : "Something went wrong while posting.", Toast.LENGTH_LONG).show();
		} else {
			super.onRequestFailure(info, message);
		}
	}
}
