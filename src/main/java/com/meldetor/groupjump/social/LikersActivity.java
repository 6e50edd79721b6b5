/*
 * Shows the people who liked a post, comment or update that was handed over in the
 * NotificationCenter entry "note". onCreate sets the action bar title font and collapses the
 * custom action bar when an intent extra asks for it or when the application context is null. It
 * then takes the object out of the entry, picks its likes list by exact class and shows it with
 * LikersAdapter. The Up arrow goes back.
 */
package com.meldetor.groupjump.social;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.models.adapters.LikersAdapter;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.models.social.updates.Update;

import java.util.ArrayList;

public class LikersActivity extends SherlockListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likers);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //change custom actionbar's title font type
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/maagkramp.ttf");//load the font type
        TextView textView = (TextView)findViewById(R.id.headerViewActionBarTitle);
        textView.setTypeface(typeface);
        //check if custom actionbar should be hidden
        Boolean shouldHideCustomActionBar = getIntent().getBooleanExtra("shouldHideCustomActionBar", false);
        // A null application context forces the custom action bar to be hidden, whatever the extra
        // says.
        if(GroupJumpApplication.getGroupJumpContext() == null) {
            shouldHideCustomActionBar = true;
        }

        if(shouldHideCustomActionBar){
            View actionBarLayout = findViewById(R.id.groupsActionBar);
            // Setting the height to zero collapses the bar while keeping it in the layout.
            actionBarLayout.getLayoutParams().height = 0;
        }

        Notification note = NotificationCenter.INSTANCE.pull("note");
        if(note != null){
            Object data = note.getData("data");

            // The entry is removed once read, even when its data is null.
            NotificationCenter.INSTANCE.remove("note");

            if(data != null){
                ArrayList<Jumper> likes = null;

                // Exact class comparison, so subclasses of these three types match no branch. A
                // null or empty likes list sets no adapter, and the list stays empty.
                if(data.getClass() == Post.class){
                    Post post = (Post)data;
                    if(post.getLikes() != null && post.getLikes().size() > 0){
                        likes = post.getLikes();
                    }
                }else if(data.getClass() == Comment.class){
                    Comment comment = (Comment)data;
                    if(comment.getLikes() != null && comment.getLikes().size() > 0){
                        likes = comment.getLikes();
                    }
                }else if(data.getClass() == Update.class){
                    Update update = (Update)data;
                    if(update.getLikes() != null && update.getLikes().size() > 0){
                        likes = update.getLikes();
                    }
                }

                if(likes != null){
                    LikersAdapter adapter = new LikersAdapter(this, R.layout.row_text_with_image, likes);
                    setListAdapter(adapter);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item acts, but every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
