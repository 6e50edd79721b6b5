/*
 * Screen for composing a message to chosen recipients with up to three photo attachments, where
 * each photo is uploaded as soon as it is picked. Recipients arrive either from the picker
 * screen's result or from intent extras. Those extras go through displaySingleRecipient, which
 * reuses the same onActivityResult path. Photos come from the camera or gallery through
 * PickPhotoDialogBuilder and then attachImage, which fills the first free slot and starts an
 * upload with this activity as the request callback. The willUploadFile flag is shared across
 * attachImage, the request callbacks and dispatchTouchEvent. It shows the uploading indicator and
 * blocks all touches until the upload succeeds or fails.
 */
package com.meldetor.groupjump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.OnClickActionBarItemListener;
import com.meldetor.groupjump.helpers.filemanager.AppFileManager;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ComposerActivity extends Activity implements
		URLRequestCallback, OnClickActionBarItemListener.OnClickActionBarItemCallback
{
	protected ViewGroup recipientsLayout;
	protected ViewGroup messageLayout;
	protected ViewGroup attachmentsLayout;
	protected ViewGroup locationLayout;
	protected ViewGroup shareLayout;
	protected ViewGroup uploadingIndicatorLayout;

	/**
	 * Action code for the action bar's first item. It shares the value 1 with the recipient picker
	 * request code, but the two are compared in different callbacks.
	 */
	protected final int ACTION_CODE_SEND = 1;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	protected final int REQUEST_CODE_RECIPIENT_PICKER = 1;
	protected final int REQUEST_CODE_ATTACHMENT_FROM_CAMERA = 2;
	protected final int REQUEST_CODE_ATTACHMENT_FROM_GALLERY = 3;

	/**
	 * Number of attachment slots, tagged composerAttachment1 to composerAttachment3 in the layout,
	 * each with a matching composerDetachment button.
	 */
	protected final int ATTACHMENT_LIMIT = 3;
	protected boolean didReachAttachmentLimit = false;
	protected boolean willUploadFile = false;

	/**
	 * File URI handed to the camera as its output, kept so the camera result can read back the
	 * photo's path.
	 */
	protected Uri capturedImageUri;

	/**
	 * Recipient ids mapped to avatar URLs, as returned by the picker screen.
	 */
	protected HashMap<String, String> recipients;
	/**
	 * URL-encoded JSON descriptions of uploaded files, appended in the order the uploads succeed.
	 */
	protected ArrayList<String> attachments;
	/**
	 * The entry of attachments that each slot's photo uploaded, by slot index, so detaching a slot
	 * removes its own upload whatever order the slots were filled in.
	 */
	protected String[] slotAttachments = new String[ATTACHMENT_LIMIT];
	/** The slot, from 1, whose photo is uploading; only one upload runs at a time. */
	protected int uploadingSlot;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_composer);

		AppUtils.sharedInstance.changeTextViewFont(this,
				findViewById(android.R.id.content),
				R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");
		this.recipientsLayout = (ViewGroup) findViewById(R.id.composerRecipientsLayout);
		this.messageLayout = (ViewGroup) findViewById(R.id.composerMessageLayout);
		this.attachmentsLayout = (ViewGroup) findViewById(R.id.composerAttachmentLayout);
		this.locationLayout = (ViewGroup) findViewById(R.id.composerLocationLayout);
		this.shareLayout = (ViewGroup) findViewById(R.id.composerShareLayout);

		AppUtils.sharedInstance.setUpActionBarItem1(this,
				findViewById(android.R.id.content), R.id.composerActionBar,
				ACTION_CODE_SEND, "Send");
		
		this.uploadingIndicatorLayout = (ViewGroup) findViewById(R.id.composerUploadingIndicatorLayout);
		if (this.uploadingIndicatorLayout != null)
		{
			View uploadingIndicator = AppUtils.sharedInstance.setUpInitialLoadingIndicator
					(this.uploadingIndicatorLayout, R.id.composerUploadIndicator, "Uploading", "Please wait..."); 
			if(uploadingIndicator != null)
			{
				TextView title = (TextView)uploadingIndicator.findViewById(R.id.initialLoadingIndicatorTitle);
				if(title != null)
				{
					title.setTextColor(Color.WHITE);
				}
			}
		}

		// Both collections must exist before displaySingleRecipient runs below, because the
		// recipient path only fills a non-null map.
		this.recipients = new HashMap<String, String>();
		this.attachments = new ArrayList<String>(0);

		// set recipient from social card
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("recipientId"))
		{
			String recipientId = getIntent().getStringExtra("recipientId");
			String avatar = getIntent().getStringExtra("recipientAvatar");
			displaySingleRecipient(recipientId, avatar);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// need to set the user info again.
		User user = AppNetworkManager.sharedInstance.getUser();
		if (user == null)
		{
			AppNetworkManager.sharedInstance
					.setUser(AppUtils.sharedInstance
							.getUserInfoFromSharedPreferences(this));
		}

		String accessToken = AppNetworkManager.sharedInstance.getAccessToken();
		if (accessToken == null || accessToken.length() == 0)
		{
			AppNetworkManager.sharedInstance
					.setAccessToken(AppUtils.sharedInstance
							.getAccessTokenFromSharedPreferences(this));
		}
	}

	public void onClickRecipient(View pView)
	{
	}

	public void onClickAttachment(View pView)
	{
		if (!this.didReachAttachmentLimit)
		{
			final AlertDialog dialog = new PickPhotoDialogBuilder(this)
					.create();
			dialog.show();
		}
	}

	/**
	 * The button's tag must end in the slot digit. For example, composerDetachment2 gives "2",
	 * which finds composerAttachment2 and slot index 1. A tag whose last character is not a digit
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public void onClickDetachment(View pView)
	{
		if (this.attachmentsLayout != null)
		{
			String tag = (String) pView.getTag();
			if (tag != null && tag.length() > 0 && tag.charAt(tag.length() - 1) != '\0')
			{
				String tagNumber = "" + tag.charAt(tag.length() - 1);
				String attachmentTag = "composerAttachment" + tagNumber;
				ImageView imageView = (ImageView) this.attachmentsLayout
						.findViewWithTag(attachmentTag);
				if (imageView != null && imageView.getDrawable() != null)
				{
					imageView.setImageDrawable(null);
					pView.setVisibility(View.GONE);

					int attachmentIndex = Integer.parseInt(tagNumber) - 1;

					if (this.attachments != null && this.attachments.size() > 0)
					{
						if (attachmentIndex >= 0 && attachmentIndex < this.ATTACHMENT_LIMIT)
						{
							// Removed by value, since the list holds the uploads in the order
							// they finished, not by slot.
							this.attachments.remove(this.slotAttachments[attachmentIndex]);
							this.slotAttachments[attachmentIndex] = null;
						}
					}
				}
			}
		}
		// Reset even when nothing was removed, since any detach press is taken to free a slot for
		// the next pick.
		this.didReachAttachmentLimit = false;
	}

	/**
	 * Needs only a non-null recipients map and a non-empty message. An empty recipients map still
	 * passes.
	 */
	protected boolean isValidToSend()
	{
		if (this.recipients != null && this.messageLayout != null)
		{
			EditText messageEditText = (EditText) this.messageLayout
					.findViewWithTag("composerMessageTag");
			if (messageEditText != null
					&& messageEditText.getText().toString().length() > 0)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode,
			Intent pData)
	{
		if (pResultCode == RESULT_OK)
		{
			switch (pRequestCode)
			{
			case REQUEST_CODE_RECIPIENT_PICKER:
				
				if (pData != null)
				{
					@SuppressWarnings("unchecked")
					HashMap<String, String> resultData = (HashMap<String, String>) pData
							.getSerializableExtra("recipients");

					if (this.recipients != null && resultData != null
							&& resultData.size() > 0)
					{
						if (this.recipientsLayout != null)
						{
							this.recipients.clear();
							this.recipients.putAll(resultData);

							// visualize the recipients to the view
							int i = 0;
							// HashMap values come in no fixed order, so avatars fill the tags "0",
							// "1", … in iteration order rather than in the order they were picked.
							// Entries with a null avatar still use up an index.
							for (String recipientAvatar : this.recipients.values())
							{
								if (recipientAvatar != null)
								{
									ImageView imageView = (ImageView) this.recipientsLayout
											.findViewWithTag("" + i);
									GroupJumpApplication.getImageLoader().displayImage(recipientAvatar, imageView);
								}
								i++;
							}
							// Clears the remaining slots up to tag "5". For example, with two
							// recipients, tags "0" and "1" show avatars and tags "2" to "5" are
							// emptied.
							while (i < 6)
							{
								ImageView imageView = (ImageView) this.recipientsLayout
										.findViewWithTag("" + i);
								if (imageView != null
										&& imageView.getDrawable() != null)
								{
									imageView.setImageDrawable(null);
								}
								i++;
							}
						}
					}
				}
				break;

			case REQUEST_CODE_ATTACHMENT_FROM_CAMERA:
				if (this.attachmentsLayout != null)
				{
					if (this.capturedImageUri != null)
					{
					    // Reads the path of the file URI given to the camera, not the returned
					    // intent, so the captured photo is found even when pData is null.
					    attachImage(this.capturedImageUri.getPath());
					}
				}
				break;

			case REQUEST_CODE_ATTACHMENT_FROM_GALLERY:
				if (this.attachmentsLayout != null)
				{
					if(pData != null && pData.getData() != null)
					{
						attachImage(AppFileManager.sharedInstance.getRealPathFromURI(pData.getData(), this));
					}
				}
				break;

			}
		}
	}
	
	/**
	 * A slot counts as free only when its image is empty and its detach button is hidden. If slots
	 * 1 and 3 are filled, slot 2 is used and freeSlots becomes 0, so further picks are refused.
	 */
	private void attachImage(String pFilePath)
	{
	    if(pFilePath != null)
		{
			// show the updated attachment view
			int i = 1;
			while (i <= this.ATTACHMENT_LIMIT)
			{
				ImageView imageView = (ImageView) this.attachmentsLayout
						.findViewWithTag("composerAttachment" + i);
				ImageView detachmentView = (ImageView) this.attachmentsLayout
						.findViewWithTag("composerDetachment" + i);
				if (   imageView != null
						&& imageView.getDrawable() == null
						&& detachmentView != null
						&& detachmentView.getVisibility() == View.GONE)
				{
					// The thumbnail is decoded at a reduced size.
					Bitmap bitmap = AppUtils.sharedInstance.decodeThumbnail(pFilePath);
					imageView.setImageBitmap(bitmap);
					detachmentView.setVisibility(View.VISIBLE);
					
					// upload the file
					this.willUploadFile = true;
					this.uploadingSlot = i;
					AppNetworkManager.sharedInstance.uploadFile(this, pFilePath);

					break;
				}
				i++;
			}
			// After the loop, i is 4 when all slots were full and nothing was uploaded; otherwise
			// slot i was just filled, and the limit is reached when no slot is left free.
			int freeSlots = 0;
			for (int slot = 1; slot <= this.ATTACHMENT_LIMIT; slot++)
			{
				ImageView imageView = (ImageView) this.attachmentsLayout
						.findViewWithTag("composerAttachment" + slot);
				if (imageView != null && imageView.getDrawable() == null)
				{
					freeSlots++;
				}
			}
			if (freeSlots == 0)
			{
				this.didReachAttachmentLimit = true;
			}
			// When no free slot was found, no upload started, so the flag is cleared here because
			// no callback will clear it.
			if (i > this.ATTACHMENT_LIMIT)
			{
				this.willUploadFile = false;
			}
		}
	}

	/**
	 * Uploaded file info is serialized with Gson and URL-encoded as UTF-8, then recorded both in
	 * the list and under the slot that started the upload. For example, uploadingSlot 2 stores it
	 * at index 1. The flag and indicator are reset whatever the result type.
	 */
	@Override
	public void onRequestSuccess(Object pItem, String pTitle)
	{
		if (pItem != null)
		{
			if (pItem.getClass() == GJFile.class)
			{
				// save the file info to the global variable for uploading
				// later
				Gson gson = new Gson();
				String attachmentString = gson.toJson(pItem);
				if (attachmentString != null)
				{
					try
					{
						String attachment = URLEncoder.encode(attachmentString, "UTF-8");
						this.attachments.add(attachment);
						this.slotAttachments[this.uploadingSlot - 1] = attachment;
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		this.willUploadFile = false;
		if(this.uploadingIndicatorLayout != null)
		{
			this.uploadingIndicatorLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestStart(Object pItem, String pTitle,
			URLRequest pURLRequest)
	{
		if(this.willUploadFile && this.uploadingIndicatorLayout != null)
		{
			this.uploadingIndicatorLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent)
	{
		// Returning false drops every touch while an upload is pending, so the user cannot pick,
		// detach or send mid-upload.
		return this.willUploadFile ? false : super.dispatchTouchEvent(pEvent);
	}
	
	/**
	 * A Boolean item shows the given title as a toast, and a request status item shows a generic
	 * upload error. Either way, input is unblocked and the indicator hidden.
	 */
	@Override
	public void onRequestFailure(Object pItem, String pTitle)
	{
		if(pItem != null)
		{
			if(pItem.getClass() == Boolean.class)
			{
				if(pTitle != null)
				{
					Toast.makeText(this, pTitle, Toast.LENGTH_LONG).show();
				}
			}
			
			if(pItem.getClass() == URLRequest.URLRequestStatus.class)
			{

				Toast.makeText(this, "Something went wrong while uploading.", Toast.LENGTH_LONG).show();
			}
		}

		this.willUploadFile = false;
		if(this.uploadingIndicatorLayout != null)
		{
			this.uploadingIndicatorLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActionBarItemClick(int pActionCode, View pView)
	{
	}
	
	/**
	 * Feeds a one-entry map through the picker's result path so that the avatar is drawn the same
	 * way. The recipients layout is made non-clickable first.
	 */
	public void displaySingleRecipient(String pRecipient, String pRecipientAvatar)
	{
		this.recipientsLayout.setClickable(false);
		HashMap<String, String> resultData = new HashMap<String, String>();
		resultData.put(pRecipient, pRecipientAvatar);
		Intent dummyIntent = new Intent();
		dummyIntent.putExtra("recipients", resultData);
		
		onActivityResult(REQUEST_CODE_RECIPIENT_PICKER, Activity.RESULT_OK, dummyIntent);
	}

	/**
	 * Two-item chooser whose choice starts either a camera capture or a gallery pick. The result
	 * is handled by onActivityResult under the matching request code.
	 */
	public final class PickPhotoDialogBuilder extends AlertDialog.Builder
	{

		protected final String[] items = new String[]
		{ "Camera", "Gallery" };
		protected final ArrayAdapter<String> adapter;

		public PickPhotoDialogBuilder(Context context)
		{
			super(context);
			adapter = new ArrayAdapter<String>(context,
					android.R.layout.select_dialog_item, items);

			setTitle("Choose photo from");
			setAdapter(adapter, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface pDialog, int pItem)
				{
					switch (pItem)
					{
					case 0:
						Intent takePictureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						
						// The file name includes the current time in milliseconds so that each
						// capture gets its own file in external storage. Its URI is stored on the
						// activity for the camera result.
						File capturedImage = new File(
								Environment.getExternalStorageDirectory(), "tmp_image_"
										+ String.valueOf(System.currentTimeMillis()) + ".jpg");
						capturedImageUri = Uri.fromFile(capturedImage);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								capturedImageUri);
						takePictureIntent.putExtra("return-data", true);
						startActivityForResult(takePictureIntent,
								REQUEST_CODE_ATTACHMENT_FROM_CAMERA);
						break;
					case 1:
						Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(pickPhotoIntent,
								REQUEST_CODE_ATTACHMENT_FROM_GALLERY);
						break;
					}
					// The dialog is cancelled after either choice, so it never stays open behind
					// the launched activity.
					pDialog.cancel();
				}
			});
		}
	}
}
