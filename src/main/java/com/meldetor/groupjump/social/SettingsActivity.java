/*
 * Lets the user replace the cover photo and avatar and switch push notifications on or off.
 * Tapping either image records the slot in imageType and opens the Camera/Gallery dialog. The
 * picked image returns through onActivityResult, where it is shown in that view and uploaded at
 * once. The upload reply, a GJFile, is stored for whichever slot imageType names when the reply
 * arrives, and the Save action then sends a change request for each slot holding an uploaded file.
 * The notification toggle keeps the button label, a shared preference and AppNetworkManager's flag
 * in step.
 */
package com.meldetor.groupjump.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.OnClickActionBarItemListener;
import com.meldetor.groupjump.helpers.filemanager.AppFileManager;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SettingsActivity extends FragmentActivity implements OnClickActionBarItemListener.OnClickActionBarItemCallback, URLRequestCallback {

    final int ACTION_CODE_SAVE = 1;
    /**
     * Decides which slot, cover or avatar, the next picked image and upload reply belong to. The
     * tap on the cover or the avatar that opens the picker sets it.
     */
    private static enum ImageType { COVER_PHOTO, USER_AVATAR }

    final int REQUEST_CODE_CAMERA = 2;
    final int REQUEST_CODE_GALLERY = 3;

    /**
     * Built once and reused for both image taps. It also keeps the camera output Uri between
     * launching the camera and onActivityResult.
     */
    PickPhotoDialogBuilder pickPhotoDialogBuilder;
    ImageView coverPhoto;
    ImageView userAvatar;
    ImageType imageType;
    View uploadingIndicatorLayout;
    /**
     * True from the moment an upload is sent until its reply or failure. onRequestStart shows the
     * uploading indicator only while it is set, so Save's change requests do not show it.
     */
    boolean willUploadFile = false;

    ///
    /// </summary>
    /// The following files and attachment strings are assigned once the
    /// images have been uploaded. The attachments are encoded based on the 
    /// file object.

    String coverPhotoAttachmentString;
    String userAvatarAttachmentString;
    /**
     * Uploaded file per slot. Save sends its getFile() result, while the matching attachment
     * string only has to be non-empty.
     */
    GJFile coverPhotoFile;
    GJFile userAvatarFile;

    @SuppressWarnings("deprecation")
    private void  togglePushNotificationButton(boolean newState, Button pushNotificationButton) {
        // commit() writes the preference before returning. The same value then goes to
        // AppNetworkManager, so later isNotificationEnabled reads see it.
        if (newState){
            pushNotificationButton.setText("Enabled");
            SharedPreferences prefs = this.getSharedPreferences("com.meldetor.groupjump", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("notificationEnabled",true).commit();
            AppNetworkManager.sharedInstance.setNotificationEnabled(true);
        }
        else {
            pushNotificationButton.setText("Disabled");
            SharedPreferences prefs = this.getSharedPreferences("com.meldetor.groupjump", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("notificationEnabled", false).commit();
            AppNetworkManager.sharedInstance.setNotificationEnabled(false);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ///
        /// </summary>
        /// Set up pick photo dialog builder

        pickPhotoDialogBuilder = new PickPhotoDialogBuilder(this);

        ///
        /// </summary>
        /// Set up views

        coverPhoto = (ImageView) findViewById(R.id.settingsCoverPhotoImageView);
        userAvatar = (ImageView) findViewById(R.id.settingsAvatarImageView);
        coverPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The slot is chosen here, before the dialog opens. It is read again in
                // onActivityResult and when the upload reply arrives, so it must still name this
                // slot then.
                imageType = ImageType.COVER_PHOTO;
                pickPhotoDialogBuilder.create().show();
            }
        });
        userAvatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageType = ImageType.USER_AVATAR;
                pickPhotoDialogBuilder.create().show();
            }
        });

        EditText firstName = (EditText) findViewById(R.id.settingsFirstNameEditText);
        EditText lastName = (EditText) findViewById(R.id.settingsLastNameEditText);
        EditText email = (EditText) findViewById(R.id.settingsEmailEditText);
        Button togglePushNotificationButton = (Button) findViewById(R.id.button_toggle_push_notification);
        boolean currentState = AppNetworkManager.sharedInstance.isNotificationEnabled();
        // Reapplies the manager's current state, which sets the label and copies that state into
        // the shared preference.
        togglePushNotificationButton(currentState,togglePushNotificationButton);
        User currentUser = AppNetworkManager.sharedInstance.getUser();
        if (currentUser != null) {
            GroupJumpApplication.getImageLoader().displayImage(currentUser.getAvatar(), userAvatar, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
            GroupJumpApplication.getImageLoader().displayImage(currentUser.getCover(), coverPhoto, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
            // The user's current values go in as hints, not as field text.
            firstName.setHint(currentUser.getFirstName());
            lastName.setHint(currentUser.getLastName());
            email.setHint(currentUser.getEmail());
        }

        //Action Bar
        AppUtils.sharedInstance.changeTextViewFont(this.getApplicationContext(), findViewById(R.id.settingsActionBar), R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");
        AppUtils.sharedInstance.setUpActionBarItem1(this, findViewById(android.R.id.content), R.id.settingsActionBar, ACTION_CODE_SAVE, "Save");
    }

    /***********
     * The following are Action bar callbacks
     */

    /* (non-Javadoc)
     * @see com.meldetor.groupjump.helpers.OnClickActionBarItemListener.OnClickActionBarItemCallback#onActionBarItemClick(int, android.view.View)
     */
    @Override
    public void onActionBarItemClick(int actionCode, View view) {
        // The action code is not checked, so any action bar item saves. Each slot with a finished
        // upload sends its own request, so one tap can send both, or nothing if no upload has
        // completed.
        if (coverPhotoAttachmentString != null && coverPhotoAttachmentString.length() > 0 && coverPhotoFile != null) {
            AppNetworkManager.sharedInstance.changeCoverPhoto(this, coverPhotoFile.getFile());
        }
        if (userAvatarAttachmentString != null && userAvatarAttachmentString.length() > 0 && userAvatarFile != null) {
            AppNetworkManager.sharedInstance.changeUserAvatar(this, userAvatarFile.getFile());
        }
    }

    /***********
     * The following are activity result related methods
     */

    ///
    /// </summary>
    /// This method displays the bitmap in the image view and uploads the image
    /// to the server

    private void attachImage(String filePath, ImageView attachmentImageView) {
        if (filePath != null && attachmentImageView != null) {
            // decodeFile returns null for an unreadable path, and that clears the image view. The
            // upload is still sent. The image is decoded at a reduced size.
            Bitmap myBitmap = AppUtils.sharedInstance.decodeThumbnail(filePath);
            attachmentImageView.setImageBitmap(myBitmap);
            // Set before uploadFile so that the onRequestStart for this upload finds it true and
            // shows the indicator.
            willUploadFile = true;
            AppNetworkManager.sharedInstance.uploadFile(this, filePath);
        }
    }

    @Override
    protected void onActivityResult(int RequestCode, int ResultCode, Intent intent) {
        // A cancelled or failed pick changes nothing. The cases use the dialog builder's request
        // codes, 1 and 2, because those are the codes it launches with.
        if (ResultCode == RESULT_OK) {
            switch(RequestCode) {
                case PickPhotoDialogBuilder.REQUEST_CODE_CAMERA: {
                    // The camera result is read from the Uri the builder stored before launching,
                    // not from the intent, and getPath() turns that file Uri into a path.
                    if (pickPhotoDialogBuilder.getCapturedImageUri() != null && imageType != null) {
                        Uri capturedImageUri =  pickPhotoDialogBuilder.getCapturedImageUri();
                        attachImage(capturedImageUri.getPath(), (imageType == ImageType.COVER_PHOTO ? coverPhoto : userAvatar));
                    }
                    break;
                }
                case PickPhotoDialogBuilder.REQUEST_CODE_GALLERY: {
                    if (intent != null && intent.getData() != null) {
                        // The gallery's content Uri is first resolved to a file path. If no slot
                        // was chosen, imageType is null and the avatar view is used.
                        attachImage(AppFileManager.sharedInstance.getRealPathFromURI(intent.getData(), this),
                                (imageType == ImageType.COVER_PHOTO ? coverPhoto : userAvatar));
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.meldetor.groupjump.urlrequests.URLRequestCallback#onRequestSuccess(java.lang.Object, java.lang.String)
     */
    @Override
    public void onRequestSuccess(Object info, String message) {
        // Exact class match on GJFile. Any other reply, such as one from a change request, skips
        // straight to clearing the upload state below.
        if (info != null && info.getClass() == GJFile.class) {
            if (imageType == ImageType.COVER_PHOTO) {
                coverPhotoFile = (GJFile)info;
            } else if (imageType == ImageType.USER_AVATAR) {
                userAvatarFile = (GJFile)info;
            }
            Gson gson = new Gson();
            // The reply is stored as JSON and then URL-encoded as UTF-8. Java always supports
            // UTF-8, so the catch is not expected to run.
            String attachmentString = gson.toJson(info);
            if (attachmentString != null && imageType != null) {
                try {
                    if (imageType == ImageType.COVER_PHOTO) {
                        coverPhotoAttachmentString = URLEncoder.encode(attachmentString, "UTF-8");
                    } else if (imageType == ImageType.USER_AVATAR) {
                        userAvatarAttachmentString = URLEncoder.encode(attachmentString, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Every reply, whether from an upload or not, ends the pending upload and hides the
        // indicator.
        willUploadFile = false;
        if (uploadingIndicatorLayout != null) {
            uploadingIndicatorLayout.setVisibility(View.GONE);
        }
    }

    /* (non-Javadoc)
     * @see com.meldetor.groupjump.urlrequests.URLRequestCallback#onRequestStart(java.lang.Object, java.lang.String, com.meldetor.groupjump.urlrequests.URLRequest)
     */
    @Override
    public void onRequestStart(Object info, String message, URLRequest request) {
        if (willUploadFile && uploadingIndicatorLayout != null) {
            uploadingIndicatorLayout.setVisibility(View.VISIBLE);
        }

    }

    /* (non-Javadoc)
     * @see com.meldetor.groupjump.urlrequests.URLRequestCallback#onRequestFailure(java.lang.Object, java.lang.String)
     */
    @Override
    public void onRequestFailure(Object info, String message) {
        // A Boolean info with a message shows that message, and a URLRequestStatus info shows a
        // generic upload error. Other failures show nothing but still clear the upload state.
        if (info != null && info.getClass() == Boolean.class && message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        if (info != null && info.getClass() == URLRequest.URLRequestStatus.class) {
            Toast.makeText(this, "Something went wrong while uploading.", Toast.LENGTH_LONG).show();
        }
        willUploadFile = false;
        if (uploadingIndicatorLayout != null) {
            uploadingIndicatorLayout.setVisibility(View.GONE);
        }

    }

    public void togglePushNotification(View btnWithText){
        // The view is cast to Button, so this must only be bound to a Button. It flips the
        // manager's current state, not the label's text.
        Button togglePushNotificationButton = (Button) btnWithText;
        boolean currentState = AppNetworkManager.sharedInstance.isNotificationEnabled();
        togglePushNotificationButton(!currentState,togglePushNotificationButton);

    }

    ///
    /// </summary>
    /// The following class is responsible for presenting and configuring the pick photo dialog builder

    public static final class PickPhotoDialogBuilder extends AlertDialog.Builder {

        protected String[] items;
        protected ArrayAdapter<String> adapter;
        protected Uri capturedImageUri;
        protected static final int REQUEST_CODE_CAMERA = 1;
        protected static final int REQUEST_CODE_GALLERY = 2;

        public Uri getCapturedImageUri() {
            return capturedImageUri;
        }

        public PickPhotoDialogBuilder(Context context) {
            super(context);

            final Activity activity;

            // Only a context whose direct superclass is Activity or FragmentActivity is accepted.
            // A deeper subclass gets a builder with no title or items.
            if (context.getClass().getSuperclass() == Activity.class || context.getClass().getSuperclass() == FragmentActivity.class) {
                activity = (Activity)context;
            }
            else {
                activity = null;
            }
            if (activity != null) {
                items = new String[] { "Camera", "Gallery" };
                // Item positions map to the switch below: 0 launches the camera and 1 the gallery.
                adapter = new ArrayAdapter<String> (context, android.R.layout.select_dialog_item, items);
                setTitle("Choose photo from");
                setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0: {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The file name is built from the current time in milliseconds, so
                                // each capture goes to a new file in external storage.
                                File file = new File(Environment.getExternalStorageDirectory(), "tmp_image_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                                // Stored before launching so that onActivityResult can find the
                                // photo, which the camera app writes to this Uri through
                                // EXTRA_OUTPUT.
                                capturedImageUri = Uri.fromFile(file);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                                intent.putExtra("return-data", true);
                                activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                break;
                            }
                            case 1: {
                                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                activity.startActivityForResult(i, REQUEST_CODE_GALLERY);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // The dialog is closed after either choice, once the chosen activity has
                        // been started.
                        dialog.cancel();
                    }
                });
            }
        }
    }

}
