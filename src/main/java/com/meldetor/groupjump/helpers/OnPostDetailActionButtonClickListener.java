/*
 * Offers the post actions on a detail screen with no adapter, so likes and deletes refresh no
 * list.
 */
package com.meldetor.groupjump.helpers;

import android.content.Context;

import com.meldetor.groupjump.models.social.groups.Post;

public class OnPostDetailActionButtonClickListener extends OnPostActionButtonClickListener {

    public OnPostDetailActionButtonClickListener(Context context, Post post) {
        super(context, null, post);
    }
}
