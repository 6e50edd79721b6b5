/*
 * Opens SettingsActivity from the Flow's side menu and checks the push-notification toggle, the
 * avatar and cover photo uploads, and the toast shown when the upload answer is an HTML page.
 * setUp starts TestBackend and logs Ann in, so openSettings can go through the launcher straight
 * to the Flow. Uploads go through choosePhoto, which answers the gallery's pick intent with a file
 * made by TestBackend. pickFromGallery then asks the server for the user info with me(), so that
 * it returns only after the upload has arrived.
 */
package com.meldetor.groupjump;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.meldetor.TestBackend;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.social.SettingsActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The GroupJump settings, opened from the Flow's menu: the push switch, the avatar and the cover photo. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The application context, used to read the stored push preference.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
        // Logging in before every test stores a session, so openSettings reaches the Flow and not
        // the log-in screen.
        TestBackend.logInGroupJump("ann.lee@example.com", "ann-secret");
    }

    private SettingsActivity openSettings() {
        FlowSlidingActivity flow = TestBackend.next(Robolectric.buildActivity(InitialActivity.class).setup().get());
        // The left button opens the side menu, and its settings entry then starts
        // SettingsActivity.
        flow.findViewById(R.id.left_button).performClick();
        flow.findViewById(R.id.flowMenuSettingsLayout).performClick();
        return TestBackend.next(flow);
    }

    /** The member as the server now answers for her. */
    private static User me() {
        // answer runs the user-info request against the backend and returns its reply, which is
        // then cast to User.
        return (User) TestBackend.answer(AppNetworkManager.sharedInstance::getUserInfo);
    }

    /** Picks the named PNG for the image and returns it once its upload has arrived. */
    private File pickFromGallery(SettingsActivity settings, ImageView image, String name) {
        File file = choosePhoto(settings, image, name);
        // The app's requests run one after another: once an answer asked for now has come, the
        // upload has arrived.
        me();
        // The file is returned so the caller can compare its bytes with what the server later
        // serves.
        return file;
    }

    /** Taps the image, chooses Gallery and returns the named PNG, padded to 150 KB, the way the gallery does; its upload starts. */
    private File choosePhoto(SettingsActivity settings, ImageView image, String name) {
        // The photo is padded to 150 * 1024 = 153600 bytes.
        File file = TestBackend.photo(name, 150 * 1024);
        image.performClick();
        // Item 1 is the second entry of the chooser dialog, the gallery, which must start an
        // ACTION_PICK request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the picked file back to the settings screen as a file URI with RESULT_OK, which
        // starts the upload.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    @Test
    public void thePushButtonSwitchesAndTheChoiceIsKept() {
        SettingsActivity settings = openSettings();
        Button push = (Button) settings.findViewById(R.id.button_toggle_push_notification);
        // Push notifications start out enabled for a freshly logged-in member.
        assertEquals("Enabled", push.getText().toString());

        push.performClick();

        assertEquals("Disabled", push.getText().toString());
        // The switch is written to the preferences, not only shown on the button.
        assertFalse(AppUtils.sharedInstance.isNotificationEnabledFromSharedPreferences(context));

        push.performClick();
        assertEquals("Enabled", push.getText().toString());
        // A new process knows only what was stored.
        AppNetworkManager.sharedInstance.setNotificationEnabled(false);
        // The in-memory flag was forced to false, yet the reopened screen shows "Enabled", so the
        // button reads the stored choice.
        Button pushAgain = (Button) openSettings().findViewById(R.id.button_toggle_push_notification);
        assertEquals("Enabled", pushAgain.getText().toString());
    }

    @Test
    public void anErrorPageInPlaceOfTheUploadAnswerSaysTheUploadWentWrong() {
        SettingsActivity settings = openSettings();
        // The status is 200 but the body is an HTML page, so the app has to treat the upload as
        // failed from the body and not from the status.
        TestBackend.answerWithHtmlPage(200);

        choosePhoto(settings, (ImageView) settings.findViewById(R.id.settingsAvatarImageView), "plum.png");

        TestBackend.waitUntil("the upload's failure", () -> "Something went wrong while uploading.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewAvatarAndCoverPhotoAreStoredAndShown() throws Exception {
        SettingsActivity settings = openSettings();
        final ImageView avatar = (ImageView) settings.findViewById(R.id.settingsAvatarImageView);
        final ImageView cover = (ImageView) settings.findViewById(R.id.settingsCoverPhotoImageView);
        // Both images must have loaded first, so the old drawables kept below are real images to
        // compare against.
        TestBackend.waitUntil("the avatar and cover", () -> avatar.getDrawable() != null && cover.getDrawable() != null);
        Drawable oldAvatar = avatar.getDrawable();
        Drawable oldCover = cover.getDrawable();
        // Save is the first menu slot of the settings action bar.
        final View save = settings.findViewById(R.id.settingsActionBar).findViewById(R.id.headerViewActionBarMenu1);
        assertEquals("Save", ((Button) save).getText().toString());

        File plum = pickFromGallery(settings, avatar, "plum.png");
        // The picked image replaces the shown avatar before Save is pressed.
        assertNotSame(oldAvatar, avatar.getDrawable());
        // One Save applies the uploaded image.
        save.performClick();
        // Only the end of the name is checked, since the server stores the upload under a name
        // that ends in "-plum.png".
        TestBackend.waitUntil("the new avatar", () -> me().getAvatar().endsWith("-plum.png"));

        File gold = pickFromGallery(settings, cover, "gold.png");
        assertNotSame(oldCover, cover.getDrawable());
        save.performClick();
        TestBackend.waitUntil("the new cover photo", () -> me().getCover().endsWith("-gold.png"));

        User me = me();
        // The avatar is still plum after the cover was saved, so saving the cover left the avatar
        // as it was.
        assertTrue(me.getAvatar().endsWith("-plum.png"));
        // The server serves back exactly the bytes that were picked, for both images.
        assertArrayEquals(Files.readAllBytes(plum.toPath()), TestBackend.download(me.getAvatar()));
        assertArrayEquals(Files.readAllBytes(gold.toPath()), TestBackend.download(me.getCover()));
    }
}
