/*
 * Drives the three composers of the Flow's ray menu through the app's own screens against the
 * replacement server, and checks what reaches the server through the app's own requests rather
 * than the screen. Each test starts with compose, which logs a member in, follows InitialActivity
 * to the Flow and taps a ray menu item: 0 gives the post composer, 1 the status update composer
 * and 2 the private message composer. The tests then call pickRecipients, attachFromGallery,
 * waitForUpload and send on that composer, in that order where they use them. Because setUp resets
 * the server's seed, the latest post of jumpsite js1 is known when a test starts.
 */
package com.meldetor.groupjump;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.groups.Attachment;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.models.social.updates.Update;
import com.meldetor.groupjump.social.MessagesActivity;
import com.meldetor.groupjump.social.PostComposerActivity;
import com.meldetor.groupjump.social.PrivateMessageComposerActivity;
import com.meldetor.groupjump.social.UpdateComposerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The three composers of the Flow's ray menu: a post to jumpsites, a status update, a private message. */
@RunWith(RobolectricTestRunner.class)
public class ComposersTest {

    @Before
    public void setUp() {
        // Each test starts from the server's seed with both apps' cached sessions cleared, so no
        // log-in or earlier post carries over from another test.
        TestBackend.start();
    }

    /** Logs the member in, opens the Flow and taps the given item of its ray menu. */
    private <T extends ComposerActivity> T compose(String email, String password, int item) {
        TestBackend.logInGroupJump(email, password);
        // The log-in before this line is what lets InitialActivity go on to the Flow; next() waits
        // for the activity it starts and builds it.
        FlowSlidingActivity flow = TestBackend.next(Robolectric.buildActivity(InitialActivity.class).setup().get());
        ViewGroup rayMenu = (ViewGroup) flow.findViewById(R.id.ray_menu);
        // The menu's first child is tapped first, then the item at the given index among the
        // second child's children.
        rayMenu.getChildAt(0).performClick();
        ((ViewGroup) rayMenu.getChildAt(1)).getChildAt(item).performClick();
        // The composer type T is fixed by the caller's assignment, so a wrong item index fails
        // there with a ClassCastException.
        return TestBackend.next(flow);
    }

    /** Taps the recipients row, picks the named rows in the picker, taps Done and hands the result back. */
    private void pickRecipients(ComposerActivity composer, String... names) {
        composer.findViewById(R.id.composerRecipientsLayout).performClick();
        // Tapping the recipients row starts a list picker, and next() builds it from that intent.
        ListActivity picker = TestBackend.next(composer);
        final ListView list = picker.getListView();
        // The adapter may still be null right after setup, so rows are read only once it is set.
        TestBackend.waitUntil("the picker's rows", () -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        for (String name : names) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each row is built fresh from the adapter just to read its label. A name that
                // matches several rows clicks each of them, and a name that matches none clicks
                // nothing and raises no error.
                View row = adapter.getView(i, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.rowTextWithImageTextView)).getText().toString())) {
                    list.performItemClick(row, i, adapter.getItemId(i));
                }
            }
        }
        // The picker's first action-bar button acts as Done; the assert checks that the picker
        // finished after setting its result.
        picker.findViewById(R.id.headerViewActionBarMenu1).performClick();
        assertTrue(picker.isFinishing());
        // Between activities Android hands over a copy of the result, not the picker's own map.
        Parcel parcel = Parcel.obtain();
        shadowOf(picker).getResultIntent().writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 so that createFromParcel reads from the start of
        // what was just written.
        parcel.setDataPosition(0);
        // picker.getIntent() is the intent the composer started for a result, which Robolectric
        // matches to find the request code to deliver with it.
        shadowOf(composer).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    /** Taps Attach Photo, chooses Gallery and returns the picked file the way the gallery does. */
    private void attachFromGallery(ComposerActivity composer, File photo) {
        ArrayList<View> found = new ArrayList<View>();
        // Attach Photo is found by its text inside the attachment layout, and the first match is
        // the one tapped.
        composer.findViewById(R.id.composerAttachmentLayout).findViewsWithText(found, "Attach Photo", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Index 1 of the dialog's list is the Gallery choice; the two checks below confirm it by
        // the intent it starts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(composer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The photo comes back as a file URI of the cached copy rather than a media-store URI.
        shadowOf(composer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private void waitForUpload(final ComposerActivity composer) {
        // The uploading indicator going GONE marks the end of the upload; a refused file leaves it
        // GONE from the start.
        TestBackend.waitUntil("the upload", () -> composer.findViewById(R.id.composerUploadingIndicatorLayout).getVisibility() == View.GONE);
    }

    private void send(ComposerActivity composer, String message) {
        ((EditText) composer.findViewById(R.id.composerMessageLayout).findViewWithTag("composerMessageTag")).setText(message);
        composer.findViewById(R.id.composerActionBar).findViewById(R.id.headerViewActionBarMenu1).performClick();
    }

    private static Post latestPostOf(String jumpsiteId) {
        // Asks the server for js1's latest posts with the app's own request and takes the first
        // one. An empty answer throws, and a failed request fails the test inside answer().
        return (Post) ((ArrayList<?>) TestBackend.answer(callback -> AppNetworkManager.sharedInstance.getLatestGroupFeeds(callback, jumpsiteId))).get(0);
    }

    @Test
    public void postsToThePickedJumpsitesWithAPhoto() throws Exception {
        PostComposerActivity composer = compose("ann.lee@example.com", "ann-secret", 0);
        pickRecipients(composer, "Blue Cove Crew");
        // The picked jumpsite shows as an image tagged "0", the first recipient slot, and its
        // avatar loads on another thread, so it is polled.
        final ImageView recipient = (ImageView) composer.findViewById(R.id.composerRecipientsLayout).findViewWithTag("0");
        TestBackend.waitUntil("the jumpsite's avatar", () -> recipient.getDrawable() != null);
        // 150 * 1024 = 153600 bytes, above the 100KB minimum that the refusal test runs into;
        // photo() pads the PNG with zero bytes to that length.
        File photo = TestBackend.photo("teal.png", 150 * 1024);
        attachFromGallery(composer, photo);
        waitForUpload(composer);
        assertNotNull(((ImageView) composer.findViewById(R.id.composerAttachmentLayout).findViewWithTag("composerAttachment1")).getDrawable());

        send(composer, "New rigging on boat 2.");

        assertTrue(composer.isFinishing());
        // The composer finishes before the post reaches the server, so the feed is polled until
        // its first post carries this message.
        TestBackend.waitUntil("the post", () -> "New rigging on boat 2.".equals(latestPostOf("js1").getMessage()));
        Post post = latestPostOf("js1");
        assertEquals("Ann Lee", post.getJumper().getFullName());
        assertEquals(1, post.getAttachments().size());
        // The original's URL must give back exactly the bytes that were picked, padding included.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), TestBackend.download(post.getAttachments().get(0).getOriginal()));
    }

    @Test
    public void aRemovedPhotoIsNotSent() throws Exception {
        PostComposerActivity composer = compose("ann.lee@example.com", "ann-secret", 0);
        pickRecipients(composer, "Blue Cove Crew");
        attachFromGallery(composer, TestBackend.photo("teal.png", 150 * 1024));
        waitForUpload(composer);

        View remove = composer.findViewById(R.id.composerAttachmentLayout).findViewWithTag("composerDetachment1");
        // Detachment tag 1 belongs to the first attachment slot, the one the photo went into.
        remove.performClick();

        assertEquals(View.GONE, remove.getVisibility());
        assertNull(((ImageView) composer.findViewById(R.id.composerAttachmentLayout).findViewWithTag("composerAttachment1")).getDrawable());
        send(composer, "Boat 2 is back.");
        TestBackend.waitUntil("the post", () -> "Boat 2 is back.".equals(latestPostOf("js1").getMessage()));
        // With its only photo removed, the post comes back from the server with null attachments
        // rather than an empty list.
        assertNull(latestPostOf("js1").getAttachments());
    }

    @Test
    public void eachSlotSendsItsOwnPhotoAndAFullComposerOffersNoMore() throws Exception {
        PostComposerActivity composer = compose("ann.lee@example.com", "ann-secret", 0);
        pickRecipients(composer, "Blue Cove Crew");
        View attachments = composer.findViewById(R.id.composerAttachmentLayout);
        ArrayList<View> attach = new ArrayList<View>();
        attachments.findViewsWithText(attach, "Attach Photo", View.FIND_VIEWS_WITH_TEXT);
        // The Attach Photo position is taken once, and each probe tap lands 5 pixels in from its
        // top-left corner.
        int[] at = new int[2];
        attach.get(0).getLocationInWindow(at);
        for (String png : new String[] { "teal.png", "gold.png", "navy.png" }) {
            attachFromGallery(composer, TestBackend.photo(png, 150 * 1024));
            // while the photo uploads, a tap on the screen is dropped
            assertFalse(png, composer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0)));
            // Each photo must finish uploading before the next is attached, or its slot stays
            // busy.
            waitForUpload(composer);
        }
        // With teal, gold and navy in slots 1 to 3, removing slots 1 and 2 leaves only navy; plum
        // and slate then fill the freed slots.
        attachments.findViewWithTag("composerDetachment1").performClick();
        attachments.findViewWithTag("composerDetachment2").performClick();
        File plum = TestBackend.photo("plum.png", 150 * 1024);
        File slate = TestBackend.photo("slate.png", 150 * 1024);
        attachFromGallery(composer, plum);
        waitForUpload(composer);
        attachFromGallery(composer, slate);
        waitForUpload(composer);

        // every slot is full again, so Attach Photo offers no choice
        attach.get(0).performClick();
        // A new choice dialog would be the latest one and showing, so false means no dialog is on
        // screen after the tap.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        send(composer, "Three boats ready.");
        TestBackend.waitUntil("the post", () -> "Three boats ready.".equals(latestPostOf("js1").getMessage()));
        // Photos are compared as content hashes in a set, so the order in which the server lists
        // them does not matter.
        HashSet<Integer> sent = new HashSet<Integer>();
        for (Attachment attachment : latestPostOf("js1").getAttachments()) {
            sent.add(Arrays.hashCode(TestBackend.download(attachment.getOriginal())));
        }
        // photo() writes navy.png again with the same padded bytes, so its hash matches the copy
        // that was sent.
        assertEquals(new HashSet<Integer>(Arrays.asList(Arrays.hashCode(Files.readAllBytes(TestBackend.photo("navy.png", 150 * 1024).toPath())),
                Arrays.hashCode(Files.readAllBytes(plum.toPath())), Arrays.hashCode(Files.readAllBytes(slate.toPath())))), sent);
        // The count is checked on its own, because a set would hide two copies of the same photo.
        assertEquals(3, latestPostOf("js1").getAttachments().size());
    }

    @Test
    public void aPhotoOutsideTheSizeLimitsIsRefused() throws Exception {
        PostComposerActivity composer = compose("ann.lee@example.com", "ann-secret", 0);

        // 50 * 1024 = 51200 bytes is under the minimum. No recipient is picked, so the refusal
        // does not depend on one.
        attachFromGallery(composer, TestBackend.photo("teal.png", 50 * 1024));

        assertEquals("The size of the file is too small. Minimum size is 100KB", ShadowToast.getTextOfLatestToast());
        // The file is refused before any upload starts, so the indicator never shows.
        assertEquals(View.GONE, composer.findViewById(R.id.composerUploadingIndicatorLayout).getVisibility());
    }

    @Test
    public void withoutAMessageOrARecipientNothingIsSent() {
        PostComposerActivity composer = compose("ann.lee@example.com", "ann-secret", 0);

        send(composer, "No jumpsite picked.");
        // Sending with no recipient leaves the composer open; the next attempt has a recipient but
        // an empty message.
        assertFalse(composer.isFinishing());

        pickRecipients(composer, "Blue Cove Crew");
        send(composer, "");
        assertFalse(composer.isFinishing());
        // That text is js1's seeded latest post, so neither tap added a post there.
        assertEquals("Tuesday session moves to 6:30am, meet at the boathouse.", latestPostOf("js1").getMessage());
    }

    @Test
    public void aStatusUpdateIsAddedToTheMembersUpdates() {
        UpdateComposerActivity composer = compose("ann.lee@example.com", "ann-secret", 1);
        // A status update goes to the member's own updates, so the composer hides its recipients
        // row.
        assertEquals(View.GONE, composer.findViewById(R.id.composerRecipientsLayout).getVisibility());

        send(composer, "Rowed 10k this morning.");

        assertTrue(composer.isFinishing());
        TestBackend.waitUntil("the update", () -> {
            // Each poll makes a full request through answer(), which has its own wait, inside the
            // outer wait for the update to show up.
            Update update = (Update) ((ArrayList<?>) TestBackend.answer(callback -> AppNetworkManager.sharedInstance.getLatestAllUpdates(callback))).get(0);
            return "Rowed 10k this morning.".equals(update.getMessage()) && "Ann Lee".equals(update.getJumper().getFullName());
        });
    }

    @Test
    public void aPrivateMessageWithAPhotoStartsAThreadTheRecipientSees() throws Exception {
        PrivateMessageComposerActivity composer = compose("ben.ortiz@example.com", "ben-secret", 2);
        pickRecipients(composer, "Cara Singh");
        // 120 * 1024 = 122880 bytes, within the size limits.
        attachFromGallery(composer, TestBackend.photo("teal.png", 120 * 1024));
        waitForUpload(composer);

        // the message's text goes to the server only, not to the app's output
        String printed = TestBackend.printedWhile(() -> send(composer, "Here are the new oars."));
        assertFalse(printed.contains("Here are the new oars."));

        assertTrue(composer.isFinishing());
        // This log-in drops Ben's stored session first, so the messages screen below loads Cara's
        // threads.
        TestBackend.logInGroupJump("cara.singh@example.com", "cara-secret");
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) messages.findViewById(R.id.messagesListView)).getRefreshableView();
        // The wait needs at least one row besides the list's header and footer views.
        TestBackend.waitUntil("Cara's threads", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first row after the headers is read, which must be Ben's new thread.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Ben Ortiz", ((TextView) row.findViewById(R.id.rowWithSubtitleName)).getText().toString());
        assertEquals("Here are the new oars.", ((TextView) row.findViewById(R.id.rowWithSubtitleMessage)).getText().toString());
        final PrivateMessage thread = (PrivateMessage) list.getAdapter().getItem(list.getHeaderViewsCount());
        // The thread's own messages are fetched by its id: one message, which carries the one
        // photo.
        ArrayList<?> messagesOfThread = (ArrayList<?>) TestBackend.answer(callback -> AppNetworkManager.sharedInstance.getLatestPrivateMessagesOfSingleThread(callback, thread.getMessageThreadId()));
        assertEquals(1, messagesOfThread.size());
        assertEquals(1, ((PrivateMessage) messagesOfThread.get(0)).getAttachments().size());
    }
}
