package com.meldetor.groupjump.helpers;

import android.view.View;

/**
 * Routes a click on an action bar item to its callback together with the item's action code.
 */
public class OnClickActionBarItemListener implements View.OnClickListener {

    public interface OnClickActionBarItemCallback {
        void onActionBarItemClick(int actionCode, View view);
    }

    private OnClickActionBarItemCallback callback;
    /**
     * One callback can serve several items, told apart by the code passed here.
     */
    private int actionCode;

    public OnClickActionBarItemListener(OnClickActionBarItemCallback callback, int actionCode) {
        this.callback = callback;
        this.actionCode = actionCode;
    }

    @Override
    public void onClick(View view) {
        callback.onActionBarItemClick(actionCode, view);
    }
}
