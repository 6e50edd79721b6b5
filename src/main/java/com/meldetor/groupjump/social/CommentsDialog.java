/*
 * Shows a post's comments in a dialog with a quick composer. onCreate builds the views and, if the
 * post has an id, asks AppNetworkManager for its comments with this dialog as the callback. The
 * three request callbacks then switch between the loading indicator, the list and the composer. A
 * send posts the text and appends a local Comment without an id, which the next Comment result
 * completes with the server's id and date.
 */
package com.meldetor.groupjump.social;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.CommentsAdapter;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class CommentsDialog extends Dialog implements URLRequestCallback{
	// =======================
	// Attributes
	// =======================
	// Post
	protected Post post;
	protected ArrayList<Comment> comments;
	
	protected ListView listView;
	/**
	 * Set only once a non-empty comment list is shown; until then each request start hides the
	 * list and composer behind the indicator.
	 */
	protected boolean didFinishInitialLoading = false;
	protected View initialLoadingIndicatorView;
	protected View quickComposerView;
	
	// =======================
	// Constructors
	// =======================
	public CommentsDialog(Context context, Post post) {
			this(context);
			this.post = post;
	}
	public CommentsDialog(Context context) {
		super(context);
	}

	// =======================
	// Setup
	// =======================
	@Override
	protected void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		// Activity Setup
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above has to come before this call, because Android rejects window
		// features requested after content is set.
		setContentView(R.layout.activity_comments);
		
		Typeface maagtype = Typeface.createFromAsset(getContext().getAssets(),"fonts/maagkramp.ttf");
	    TextView groupTitle = (TextView)findViewById(R.id.headerViewActionBarTitle);
	    groupTitle.setTypeface(maagtype);
	           
		listView = (ListView)findViewById(android.R.id.list);
		
		// Setup Initial loading indicator and Quick Composer
		initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(findViewById(android.R.id.content),
				R.id.commentsInitialLoadingIndicator,"Loading","Comments");
		quickComposerView = AppUtils.sharedInstance.setUpQuickComposer(findViewById(android.R.id.content),R.id.commentsQuickCompose,
				"Leave comment...","Comment");
		
		// A layout without the composer gets no send or attachment handlers, and the attachment
		// listener is empty either way.
		if (quickComposerView != null){
			Button sendButton = (Button)quickComposerView.findViewById(R.id.quickComposerSendButton);
			if (sendButton != null)
				sendButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onClickComment(v);
					}							
				});			
			
			View attachmentButton = quickComposerView.findViewById(R.id.quickComposerAttachmentButton);
			if (attachmentButton != null)
				attachmentButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}							
				});
		}
		
		// Get latest comments
		if (post != null)
			if (post.getId() != null)
				AppNetworkManager.sharedInstance.getAllCommentsOfPost(this, post.getId());
	}	
	
	// =======================
	// URLRequestCallback
	// =======================
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(Object info, String message) {
		// Only an exact ArrayList counts as the comment list, and a Comment counts as the reply to
		// a send; any other value only resets the views below.
		if (info != null)
			if (info.getClass() == ArrayList.class) {
				comments = new ArrayList<Comment>((ArrayList<Comment>)info);
				if (comments != null){
					// An empty result sets no adapter and leaves didFinishInitialLoading false, so
					// the indicator returns on the next request start.
					if (comments.size() > 0){
						if (listView != null){
							// Set data adapter
							listView.setAdapter(new CommentsAdapter(getContext(),R.layout.row_comments,comments,post));	
							listView.setVisibility(View.VISIBLE);
							didFinishInitialLoading = true;
						}
					}
				}
			} else if (info instanceof Comment && comments != null) {
				// The comment just sent takes the id and date that the server gave it.
				for (Comment sent : comments)
					if (sent.getId() == null) {
						// Fills the first comment in list order that still lacks an id: after two
						// quick sends, the first reply goes to the older local comment.
						sent.setId(((Comment)info).getId());
						sent.setDate(((Comment)info).getDate());
						break;
					}
			}
		
		// Toggle views
		toggleInitialLoadingIndicatorView(View.GONE);	
		quickComposerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		toggleInitialLoadingIndicatorView(View.GONE);
		quickComposerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		// Once the first list is shown, later requests such as sends leave the list and composer
		// on screen.
		if (!didFinishInitialLoading) {
			toggleInitialLoadingIndicatorView(View.VISIBLE);
			listView.setVisibility(View.GONE);
			quickComposerView.setVisibility(View.GONE);
		}
	}
	
	// =================================
	// Private Methods
	// =================================
	private void toggleInitialLoadingIndicatorView(int toggle){
		if (initialLoadingIndicatorView != null)
			if (initialLoadingIndicatorView.getVisibility() != toggle)
				initialLoadingIndicatorView.setVisibility(toggle);
	}

	// ==================================
	// Button Listeners
	// ==================================
	
	public void onClickAttachment(View v){
		
	}
	
	public void onClickComment(View v){
		// Get Comment message in EditText
		EditText replyEditText = (EditText)quickComposerView.findViewById(R.id.quickComposerEditText);
		String message = replyEditText.getText().toString();
		if (message != null){
			if (message.length() > 0){
				// Send comment
				AppNetworkManager.sharedInstance.sendComment(this, post.getId(), replyEditText.getText().toString(), null);
				
				// Create new comment from this user
				User user = AppNetworkManager.sharedInstance.getUser();
				if (user != null)
					if (listView != null)
						if (listView.getAdapter() != null) {
							// Left without an id or date until the server's reply fills them in
							// onRequestSuccess.
							Comment comment = new Comment();
							
							// Create Jumper object for comment
							Jumper jumper = new Jumper();
							jumper.setId(user.getId());
							jumper.setAvatar(user.getAvatar());
							jumper.setFullName(user.getFullName());

							comment.setJumper(jumper);
							comment.setMessage(message);
							// comments is the list given to CommentsAdapter in onRequestSuccess,
							// so notifying the adapter brings in the new row.
							comments.add(comment);
							CommentsAdapter adapter = (CommentsAdapter)listView.getAdapter();
							adapter.notifyDataSetChanged();
						}
			}
		}
	}		
			
}
