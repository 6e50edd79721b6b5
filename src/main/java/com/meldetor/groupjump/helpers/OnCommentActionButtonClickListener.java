/*
 * Builds the action menu for one comment row and carries out the chosen action. getItems builds
 * the labels from the comment's current like state and delete permission and stores them. onClick
 * then reads the tapped index against that stored array, so getItems has to run before any click;
 * with null items, clicks do nothing. Liking changes the local likes and redraws before the server
 * call. Viewing likes hands the comment over through NotificationCenter. Deleting asks for
 * confirmation, and RemoveCommentProcess updates the post and the adapter only when the server
 * succeeds.
 */
package com.meldetor.groupjump.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.CommentsAdapter;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.social.LikersActivity;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * Builds the action menu for one comment row: Like or Unlike, View Likes, and Delete when allowed.
 */
public class OnCommentActionButtonClickListener extends OnRowActionButtonClickListener implements URLRequestCallback {

    /**
     * A null comment makes getItems return null and every click a no-op.
     */
    protected Comment comment;
    // The labels last shown, so a tapped index is read against the same list.
    protected String[] items;

    public OnCommentActionButtonClickListener(Context context, BaseAdapter adapter, Comment comment) {
        super(context, adapter);
        this.comment = comment;
    }

    /**
     * Rebuilt on each call so the first label matches the like state at that moment. For example,
     * for a comment the member has liked and may delete, this gives {"Unlike", "View Likes",
     * "Delete"}, and which == 2 means Delete. The capacity of 3 is the most labels this can add.
     */
    protected String[] getItems() {
        if (comment != null) {
            ArrayList<String> aItems = new ArrayList<String>(3);
            if (AppUtils.sharedInstance.isItemLikedByUser(comment.getLikes())) {
                aItems.add("Unlike");
            } else {
                aItems.add("Like");
            }
            aItems.add("View Likes");
            if (comment.userCanDelete) {
                aItems.add("Delete");
            }
            items = aItems.toArray(new String[aItems.size()]);
        } else {
            items = null;
        }
        return items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (comment != null && items != null) {
            // Switches on the label text rather than the index, because the first label changes
            // and Delete is only sometimes present.
            switch (items[which]) {
                case "Like":
                case "Unlike":
                    comment.setLikes(toggleLikeOfUser(comment.getLikes()));
                    // As for posts and updates, the local list changes before the server call.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // This listener's own request callbacks are empty, so the outcome of the
                    // server call never changes the list again.
                    AppNetworkManager.sharedInstance.toggleLikeUnlikeComment(this, comment.getId());
                    break;
                case "View Likes":
                    // The comment travels under the fixed key "note". A later register with that
                    // key replaces any note not yet removed.
                    Notification note = new Notification();
                    note.addData("data", comment);
                    NotificationCenter.INSTANCE.register("note", note);

                    Intent intent = new Intent(context, LikersActivity.class);
                    context.startActivity(intent);
                    break;
                case "Delete":
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Delete Confirmation");
                    // The dialog cannot be dismissed with Back, so it closes only through Yes or
                    // No.
                    builder.setMessage("Do you want to remove this comment?")
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int buttonId) {
                                            // The callback is the inner class, so the removal
                                            // result goes to RemoveCommentProcess and not to this
                                            // listener's empty callbacks.
                                            AppNetworkManager.sharedInstance.removeComment(new RemoveCommentProcess(), comment.getId());
                                        }
                                    });
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog confirmationDialog = builder.create();
                    confirmationDialog.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The comment leaves its post and the list only once the server has confirmed the removal.
     */
    class RemoveCommentProcess implements URLRequestCallback {

        @Override
        public void onRequestSuccess(Object info, String message) {
            // A comment with no post still updates the adapter. The count drops even when the post
            // holds no comment list, so a total of 5 becomes 4.
            Post post = comment.getPost();
            if (post != null) {
                if (post.getComments() != null) {
                    post.getComments().remove(comment);
                }
                post.setActualTotalComments(post.getActualTotalComments() - 1);
            }
            if (adapter != null) {
                // A comments list shows its own copy of the post's comments.
                if (adapter.getClass() == CommentsAdapter.class) {
                    ((CommentsAdapter) adapter).remove(comment);
                }
                // Every adapter is redrawn. A CommentsAdapter is redrawn after its own removal,
                // and other adapters pick up the post's changed count.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRequestStart(Object info, String message, URLRequest request) {

        }

        /**
         * A failed removal leaves the comment, its post and the list as they were.
         */
        @Override
        public void onRequestFailure(Object info, String message) {

        }
    }

    /**
     * Like outcomes are ignored; the list was already changed locally.
     */
    @Override
    public void onRequestSuccess(Object source, String requestIdentifier) {

    }

    @Override
    public void onRequestStart(Object source, String requestIdentifier, URLRequest request) {

    }

    @Override
    public void onRequestFailure(Object source, String requestIdentifier) {

    }

}
