// Stand-in for a vendored slide-out menu helper (com.meldetor.groupjump.externals.SlideoutHelper),
// whose source is not in the project; written from its callers (ListMenuActivity, CardListActivity,
// CardListContainerActivity, slideout.SlideoutActivity).
package com.meldetor.groupjump.externals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldetor.groupjump.R;

/**
 * Shows a menu activity as a slide-out over the screen it was opened from. prepare takes a
 * picture of that screen and the width of it to keep visible; activate makes the menu activity's
 * content a frame holding the menu placeholder (R.id.slideout_placeholder) and the picture;
 * openLeft / openRight move the picture aside so the menu shows on that side; closeLeft /
 * closeRight put it back and finish the menu activity.
 */
public class SlideoutHelper {

	private static Bitmap sCoverBitmap;
	private static int sWidth;

	private final Activity activity;
	private FrameLayout placeholder;
	private ImageView cover;

	public SlideoutHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Remembers a picture of the view viewId of the screen being left, and how many pixels of it
	 * stay visible beside the open menu.
	 */
	public static void prepare(Activity activity, int viewId, int widthPx) {
		View view = activity.findViewById(viewId);
		sWidth = widthPx;
		sCoverBitmap = null;
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			sCoverBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(sCoverBitmap));
		}
	}

	public void activate() {
		FrameLayout root = new FrameLayout(activity);
		placeholder = new FrameLayout(activity);
		placeholder.setId(R.id.slideout_placeholder);
		root.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		cover = new ImageView(activity);
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		cover.setImageBitmap(sCoverBitmap);
		root.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.setContentView(root);
	}

	/** The menu on the left, the picture's left edge kept visible on the right. */
	public void openLeft() {
		open(true);
	}

	/** The menu on the right, the picture's right edge kept visible on the left. */
	public void openRight() {
		open(false);
	}

	public void closeLeft() {
		close();
	}

	public void closeRight() {
		close();
	}

	private void open(final boolean left) {
		FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) placeholder.getLayoutParams();
		menuParams.leftMargin = left ? 0 : sWidth;
		menuParams.rightMargin = left ? sWidth : 0;
		placeholder.setLayoutParams(menuParams);
		// The picture moves by the screen's width less the part that stays visible.
		cover.post(new Runnable() {
			@Override
			public void run() {
				int shift = cover.getWidth() - sWidth;
				cover.setTranslationX(left ? shift : -shift);
			}
		});
	}

	private void close() {
		cover.setTranslationX(0);
		placeholder.setVisibility(View.GONE);
		activity.finish();
	}
}
