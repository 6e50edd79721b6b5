/*
 * Builds the action menu for one post row and carries out the chosen action. A row's action button
 * opens a list dialog filled from getItems. onClick then rebuilds the same list to read the tapped
 * label, so both builds must give the same order. Liking changes the post's likes locally and
 * refreshes the adapter before the server call. Deleting asks for confirmation, then removes the
 * post from whichever adapter holds it. The request callbacks are empty, so server results never
 * change the display.
 */
package com.meldetor.groupjump.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.FeedsAdapter;
import com.meldetor.groupjump.models.adapters.FlowAdapter;
import com.meldetor.groupjump.models.adapters.GroupFeedsAdapter;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.social.CommentsActivity;
import com.meldetor.groupjump.social.LikersActivity;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class OnPostActionButtonClickListener extends OnRowActionButtonClickListener implements URLRequestCallback {

    /**
     * The post whose actions are offered; when it is null, getItems returns null and onClick does
     * nothing.
     */
    protected Post post;

    public OnPostActionButtonClickListener(Context context, BaseAdapter adapter, Post post) {
        super(context, adapter);
        this.post = post;
    }

    /**
     * onClick reads the tapped item's label from this list; returning null gives a dialog with no
     * items.
     */
    protected String[] getItems() {
        if (post != null) {
            Boolean isLikeByUser = AppUtils.sharedInstance.isItemLikedByUser(post.getLikes());
            ArrayList<String> aItems = new ArrayList<String>(2);
            if (isLikeByUser) {
                aItems.add("Unlike");
            } else {
                aItems.add("Like");
            }
            aItems.add("View Likes");

            // Comment is offered only when both role and restriction are known and the user is
            // owner or administrator or the group is not view-only; a plain member of a
            // MEMBERS_CAN_VIEW_ONLY group gets no Comment.
            Jumper.JumperRole role = this.post.getUserRole();
            Group.GroupRestriction restriction = this.post.getGroup().getRestriction();
            if (role != null && restriction != null && (role == Jumper.JumperRole.administrator || role == Jumper.JumperRole.owner || restriction != Group.GroupRestriction.MEMBERS_CAN_VIEW_ONLY)) {
                aItems.ensureCapacity(aItems.size() + 1);
                aItems.add("Comment");
            }
            if (this.post.userCanDelete) {
                aItems.ensureCapacity(aItems.size() + 1);
                aItems.add("Delete");
            }
            // Report as Spam appears for anyone who cannot delete the post, and also for owners
            // and administrators who can. A member who can delete sees Delete but no Report. An
            // owner in a view-only group with userCanDelete true gets Like or Unlike, View Likes,
            // Comment, Delete, Report as Spam.
            if (!this.post.userCanDelete || this.post.getUserRole() == Jumper.JumperRole.owner || post.getUserRole() == Jumper.JumperRole.administrator) {
                aItems.ensureCapacity(aItems.size() + 1);
                aItems.add("Report as Spam");
            }
            return aItems.toArray(new String[aItems.size()]);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (post != null) {
            // Positions 0 and 1 are always Like/Unlike and View Likes, but later entries shift
            // with role and rights, so they are matched by label rather than by index.
            String item = getItems()[which];
            if (which == 0) {
                // The likes list is changed and the row redrawn before the request is sent, so the
                // new state shows at once.
                post.setLikes(toggleLikeOfUser(post.getLikes()));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                //fire like update event
                AppNetworkManager.sharedInstance.toggleLikeUnlikePost(this, post.getId());
            } else if (which == 1) {
                // The post reaches the likers screen through NotificationCenter under the name
                // note rather than in the intent, and it is registered before the activity starts.
                Notification note = new Notification();
                note.addData("data", post);
                NotificationCenter.INSTANCE.register("note", note);

                Intent intent = new Intent(context, LikersActivity.class);
                // With no group context, the started screen is told to hide its custom action bar.
                if (GroupJumpApplication.getGroupJumpContext() == null) {
                    intent.putExtra("shouldHideCustomActionBar", true);
                }
                context.startActivity(intent);
            } else if (item.equals("Comment")) {
                Notification note = new Notification();
                note.addData("data", post);
                // Same hand-over as for likers, but registered under the name post.
                NotificationCenter.INSTANCE.register("post", note);

                Intent intent = new Intent(context, CommentsActivity.class);
                if (GroupJumpApplication.getGroupJumpContext() == null) {
                    intent.putExtra("shouldHideCustomActionBar", true);
                }
                context.startActivity(intent);
            } else if (item.equals("Delete")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Delete Confirmation");
                // The anonymous handler below needs the outer listener as its request callback,
                // because this inside it would mean the handler itself.
                OnPostActionButtonClickListener listener = this;
                // setCancelable(false) stops back-press from closing the dialog, so only Yes or No
                // closes it.
                builder.setMessage("Do you want to remove this post?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int buttonId) {
                                        if (post != null) {
                                            AppNetworkManager.sharedInstance.removePost(listener, post.getId());
                                            // The post is taken out of the list right after the
                                            // request is sent, without waiting for the server
                                            // reply.
                                            onCommitDelete();
                                        }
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

            } else if (item.equals("Report as Spam")) {
                AppNetworkManager.sharedInstance.reportAsSpam(this, post.getId());
            }
        }
    }

    /**
     * Commits item removal and update ui
     */
    protected void onCommitDelete() {
        // Adapters are matched by exact class, so a subclass of any of these three falls through
        // and is only refreshed, keeping the post in its data.
        if (adapter != null) {
            if (adapter.getClass() == GroupFeedsAdapter.class) {
                GroupFeedsAdapter downcastedAdapter = (GroupFeedsAdapter) adapter;
                downcastedAdapter.remove(post);
            } else if (adapter.getClass() == FeedsAdapter.class) {
                FeedsAdapter downcastedAdapter = (FeedsAdapter) adapter;
                downcastedAdapter.remove(post);
            } else if (adapter.getClass() == FlowAdapter.class) {
                FlowAdapter downcastedAdapter = (FlowAdapter) adapter;
                // FlowAdapter exposes its raw item list, which may be null or empty; the removal
                // works on that list directly.
                if (downcastedAdapter.getAdapterItems() != null && downcastedAdapter.getAdapterItems().size() > 0) {
                    downcastedAdapter.getAdapterItems().remove(post);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Request outcomes are ignored, so a failed like or delete leaves the local change in place.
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
