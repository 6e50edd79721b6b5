package com.meldetor.groupjump.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;

import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Jumper;

import java.util.ArrayList;

/**
 * Base for row action buttons: a click opens a list dialog of getItems() and routes the choice
 * back to this object.
 */
public class OnRowActionButtonClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    protected Context context;
    protected BaseAdapter adapter;

    public OnRowActionButtonClickListener(Context context) {
        this.context = context;
    }

    public OnRowActionButtonClickListener(Context context, BaseAdapter adapter) {
        this(context);
        this.adapter = adapter;
    }

    /**
     * Subclasses supply the menu labels; the base returns null.
     */
    protected String[] getItems() {
        return null;
    }

    @Override
    public void onClick(View rowActionButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(getItems(), this);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Takes the current user out of likes when they already like the item, else adds them, and
     * returns the list, which is made when likes is null. The last matching entry is removed if the
     * user appears more than once. Rows change their list this way before the server call, so they
     * show the new state at once; nothing reverts it if the request fails.
     */
    protected ArrayList<Jumper> toggleLikeOfUser(ArrayList<Jumper> likes) {
        User user = AppNetworkManager.sharedInstance.getUser();
        if (AppUtils.sharedInstance.isItemLikedByUser(likes)) {
            Jumper jumperToRemove = null;
            for (Jumper jumper : likes) {
                if (jumper.getId().equals(user.getId())) {
                    jumperToRemove = jumper;
                }
            }
            if (jumperToRemove != null) {
                likes.remove(jumperToRemove);
            }
        } else {
            Jumper jumper = new Jumper();
            jumper.setAvatar(user.getAvatar());
            jumper.setId(user.getId());
            jumper.setFullName(user.getFullName());
            if (likes == null) {
                likes = new ArrayList<Jumper>();
            }
            likes.add(jumper);
        }
        return likes;
    }

    /**
     * The base ignores choices; subclasses map the index to an action.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
