/*
 * Builds the action menu for one update row and runs the chosen action. A row button opens a list
 * dialog from getItems, and onClick acts on the tapped position. The entries always come in the
 * order Like or Unlike, View Likes, then Delete when allowed. Liking changes the update's likes
 * locally and refreshes the adapter before the server call. Deleting asks for confirmation, sends
 * the request and at once removes the update from a FlowAdapter or UpdatesAdapter. The request
 * callbacks do nothing, so server results never alter the display.
 */
package com.meldetor.groupjump.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.FlowAdapter;
import com.meldetor.groupjump.models.adapters.UpdatesAdapter;
import com.meldetor.groupjump.models.social.updates.Update;
import com.meldetor.groupjump.social.LikersActivity;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class OnUpdateActionButtonClickListener extends OnRowActionButtonClickListener implements URLRequestCallback {

    /**
     * The update being acted on; when it is null, getItems returns null and clicks are ignored.
     */
    protected Update update;

    public OnUpdateActionButtonClickListener(Context context, BaseAdapter adapter, Update update) {
        super(context, adapter);
        this.update = update;
    }

    protected String[] getItems() {
        if (update != null) {
            Boolean isLikeByUser = AppUtils.sharedInstance.isItemLikedByUser(update.getLikes());
            ArrayList<String> aItems = new ArrayList<String>(1);
            // View Likes goes in first, and Like or Unlike is then inserted at position 0 ahead of
            // it, giving the positions 0 and 1 that onClick relies on.
            aItems.add("View Likes");
            aItems.ensureCapacity(2);
            if (isLikeByUser) {
                aItems.add(0, "Unlike");
            } else {
                aItems.add(0, "Like");
            }
            // Delete is present only when the user may delete; as the third entry it is what
            // position 2 means in onClick.
            if (update.userCanDelete) {
                aItems.ensureCapacity(3);
                aItems.add("Delete");
            }
            return aItems.toArray(new String[aItems.size()]);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (update != null) {
            switch (which) {
                case 0:
                    // The local likes list is toggled and the row redrawn before the request, so
                    // the change shows without waiting.
                    update.setLikes(toggleLikeOfUser(update.getLikes()));
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    //fire like update event
                    AppNetworkManager.sharedInstance.toggleLikeUnlikeUpdate(this, update.getId());
                    break;
                case 1:
                    if (update != null) {
                        // The update is handed to the likers screen through NotificationCenter
                        // under the name note before the activity starts; unlike posts, no action
                        // bar extra is set here.
                        Notification note = new Notification();
                        note.addData("data", update);
                        NotificationCenter.INSTANCE.register("note", note);

                        Intent intent = new Intent(context, LikersActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Delete Confirmation");
                    // Kept so the anonymous handler can pass the outer listener, not itself, as
                    // the request callback.
                    OnUpdateActionButtonClickListener listener = this;
                    builder.setMessage("Do you want to remove this update?")
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int buttonId) {
                                            if (update != null) {
                                                // The local removal below follows the request at
                                                // once and does not wait for its reply.
                                                AppNetworkManager.sharedInstance.removeUpdate(listener, update.getId());

                                                if (adapter != null) {
                                                    // Adapters are matched by exact class, so any other
                                                    // adapter class, including a subclass, only gets
                                                    // refreshed with the update still in its data.
                                                    if (adapter.getClass() == FlowAdapter.class) {
                                                        FlowAdapter downcastedAdapter = (FlowAdapter) adapter;
                                                        if (downcastedAdapter.getAdapterItems() != null && downcastedAdapter.getAdapterItems().size() > 0) {
                                                            downcastedAdapter.getAdapterItems().remove(update);
                                                        }
                                                    } else if (adapter.getClass() == UpdatesAdapter.class) {
                                                        UpdatesAdapter downcastedAdapter = (UpdatesAdapter) adapter;
                                                        downcastedAdapter.remove(update);
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                }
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
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Request results are not used, so a failed request leaves the local change as it is.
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
