package com.meldetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.PhotoViewerDialogFragment;
import com.meldetor.groupjump.models.social.groups.Post;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support for the post rows (row_group_post) of both apps' feeds: finds a post's row as a
 * user scrolls to it, picks items of the row menus, and reads the screens the rows open.
 */
public final class PostRows {

    private PostRows() {
    }

    /** Scrolls the feed to the post with this message and returns its row. */
    public static View row(ListView list, String message) {
        // The wait is on the adapter, not on the views: the post may exist but be off screen until
        // setSelection and idle lay its row out.
        TestBackend.waitUntil("the post \"" + message + "\"", () -> position(list, message) >= 0);
        list.setSelection(position(list, message));
        idle();
        // Only the rows on screen are children, so the row is found by its message text, not by
        // adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.rowGroupPostMessage);
            if (text != null && message.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row shown for \"" + message + "\"");
    }

    /** Whether the feed holds the post with this message. */
    public static boolean shows(ListView list, String message) {
        return position(list, message) >= 0;
    }

    private static int position(ListView list, String message) {
        ListAdapter adapter = list.getAdapter();
        // A missing adapter gives -1, as does an unknown message. With duplicate messages the
        // first post wins.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Post && message.equals(((Post) item).getMessage())) {
                return i;
            }
        }
        return -1;
    }

    /** The comment row with this message inside a post row or a comments list. */
    public static View comment(View parent, String message) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches text that contains the message, ignoring case. The id check
        // below limits the matches to comment messages, and the first match wins.
        parent.findViewsWithText(found, message, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.rowCommentMessage) {
                // The message view sits two levels below its comment row, so the grandparent is
                // returned.
                return (View) view.getParent().getParent();
            }
        }
        throw new AssertionError("No comment \"" + message + "\"");
    }

    /** The text of a view inside a row. */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts shown by the views with this id inside a view, or in all the rows of a list. */
    public static List<String> texts(View parent, int id) {
        idle();
        List<String> texts = new ArrayList<String>();
        if (parent instanceof ListView) {
            ListView list = (ListView) parent;
            // Each row is built fresh with getView, so rows off screen are read too.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), id, texts);
            }
        } else {
            collect(parent, id, texts);
        }
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** Taps a view and opens the menu it shows; returns the menu's labels. */
    public static List<String> menu(View actionButton) {
        actionButton.performClick();
        // This is the latest alert dialog shown anywhere, so a menu left open by an earlier tap is
        // also found here.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no menu shown", dialog);
        List<String> labels = new ArrayList<String>();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Labels are the items' string forms.
            labels.add(String.valueOf(adapter.getItem(i)));
        }
        return labels;
    }

    /** Opens a row's menu and taps the item with this label. */
    public static void choose(View actionButton, String label) {
        List<String> labels = menu(actionButton);
        if (!labels.contains(label)) {
            fail("\"" + label + "\" not offered in " + labels);
        }
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // With duplicate labels the first one is tapped.
        int position = labels.indexOf(label);
        // The position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps "Yes" on the delete confirmation and checks its question. */
    public static void confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the picture at this position of a row's gallery. */
    public static void tapPhoto(View row, int galleryId, int position) {
        AdapterView<?> gallery = (AdapterView<?>) row.findViewById(galleryId);
        gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
        idle();
    }

    /** The photo viewer shown on this activity. */
    public static PhotoViewerDialogFragment photoViewer(Activity activity) {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // The viewer is found by its fragment tag "photoViewer".
        TestBackend.waitUntil("the photo viewer", () -> fm.findFragmentByTag("photoViewer") != null);
        return (PhotoViewerDialogFragment) fm.findFragmentByTag("photoViewer");
    }

    /** The comments screen's dialog once its comments have loaded. */
    public static Dialog comments() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The comments count as loaded once the quick-compose bar is visible.
        TestBackend.waitUntil("the comments", () -> dialog.findViewById(R.id.commentsQuickCompose).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /** Types a comment in the comments screen and sends it. */
    public static void send(Dialog comments, String message) {
        ((EditText) comments.findViewById(R.id.quickComposerEditText)).setText(message);
        comments.findViewById(R.id.quickComposerSendButton).performClick();
        idle();
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, so effects of clicks and posted callbacks can
        // be seen before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
