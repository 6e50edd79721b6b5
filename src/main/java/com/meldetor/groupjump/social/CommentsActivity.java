package com.meldetor.groupjump.social;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.models.adapters.CommentsAdapter;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.models.social.groups.Post;

import java.util.ArrayList;

/**
 * Shows the comments of the post handed over under the NotificationCenter key "post" in a
 * CommentsDialog, and closes together with that dialog. Its fragment manager shows the photo
 * viewer of the comments' photos.
 */
public class CommentsActivity extends SherlockFragmentActivity {
    protected CommentsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Stays null when nothing was handed over, and the dialog is then built with a null post.
        Post post = null;
        Notification note = NotificationCenter.INSTANCE.pull("post");
        if (note != null) {
            post = (Post) note.getData("data");
            // The entry is removed once read, so the handed-over post is used only once.
            NotificationCenter.INSTANCE.remove("post");
        }

        dialog = new CommentsDialog(this, post) {
            @Override
            public void onRequestSuccess(Object info, String message) {
                super.onRequestSuccess(info, message);
                // The adapter exists only after loading has set it, hence the null check. The
                // photo viewer uses this activity's fragment manager.
                if (listView.getAdapter() != null) {
                    ((CommentsAdapter) listView.getAdapter()).setFragmentManager(getSupportFragmentManager());
                }
            }

            @Override
            public void onClickComment(View v) {
                // A post without comments gets an empty list first, so its first comment shows too.
                if (listView.getAdapter() == null) {
                    comments = new ArrayList<Comment>();
                    listView.setAdapter(new CommentsAdapter(getContext(), R.layout.row_comments, comments, this.post));
                    listView.setVisibility(View.VISIBLE);
                    didFinishInitialLoading = true;
                }
                // The size is taken before sending, so growth means the send added a comment at
                // index count. For example, 3 comments before and 4 after puts the new one at
                // index 3.
                int count = comments.size();
                super.onClickComment(v);
                if (comments.size() > count) {
                    // The sent comment also joins the post, so the post's row shows it.
                    if (this.post.getComments() == null) {
                        this.post.setComments(new ArrayList<Comment>());
                    }
                    // Only the first new comment, at index count, is copied to the post.
                    this.post.getComments().add(comments.get(count));
                    // Raised by one to match the single comment copied above.
                    this.post.setActualTotalComments(this.post.getActualTotalComments() + 1);
                    ((EditText) quickComposerView.findViewById(R.id.quickComposerEditText)).setText("");
                }
            }
        };
        // However the dialog is dismissed, the activity finishes with it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();

        // Without an application context the custom action bar is always hidden, as in LikersActivity.
        if (getIntent().getBooleanExtra("shouldHideCustomActionBar", false) || GroupJumpApplication.getGroupJumpContext() == null) {
            ((View) dialog.findViewById(R.id.headerViewActionBarTitle).getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Dismissing runs the listener above, which finishes the activity.
            dialog.dismiss();
        }
        // Returns true for every item, so no item is passed on.
        return true;
    }
}
