package com.meldetor.groupjump.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;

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
     * The base ignores choices; subclasses map the index to an action.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
