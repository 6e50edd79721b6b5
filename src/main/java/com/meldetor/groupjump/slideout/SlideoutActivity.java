/*
 * Hosts a SlideoutHelper that slides open to the left or the right when the activity is created,
 * and slides closed the same way on Back. The side comes from the static shouldSlideLeft flag, so
 * callers set it before starting the activity, and it applies to every instance.
 */
package com.meldetor.groupjump.slideout;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import com.meldetor.groupjump.externals.SlideoutHelper;

public class SlideoutActivity extends Activity {
	private SlideoutHelper mSlideoutHelper;
    public static boolean shouldSlideLeft = false;

    public static void prepare(Activity activity, int viewId, int widthPx) {
        SlideoutHelper.prepare(activity, viewId, widthPx);
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlideoutHelper = new SlideoutHelper(this);
        mSlideoutHelper.activate();
        
        if (SlideoutActivity.shouldSlideLeft)
        	mSlideoutHelper.openLeft();
        else
        	mSlideoutHelper.openRight();
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed rather than passed to super, so only the helper's close runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SlideoutActivity.shouldSlideLeft)
            	mSlideoutHelper.closeLeft();
            else
            	mSlideoutHelper.closeRight();
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }
}
