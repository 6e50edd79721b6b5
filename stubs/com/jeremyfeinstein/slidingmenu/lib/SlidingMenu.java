// Stand-in for the SlidingMenu library's SlidingMenu view (com.jeremyfeinstein.slidingmenu.lib),
// written from this project's callers only: a left menu, the content and a secondary (right) menu
// that are shown and hidden by visibility, without sliding or animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the content and the two menus. A menu, while shown, lies over the content and leaves the
 * behind offset of the content visible on the far side; a hidden menu is GONE.
 */
public class SlidingMenu extends FrameLayout {

	/** Only the left menu is used. */
	public static final int LEFT = 0;
	/** Both the left and the secondary (right) menu are used. */
	public static final int LEFT_RIGHT = 2;
	/** Opening by touch only from the margin of the content. */
	public static final int TOUCHMODE_MARGIN = 0;

	private View content;
	private View menu;
	private View secondaryMenu;
	private int mode = LEFT;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** This stand-in opens the menus only through showMenu / showSecondaryMenu, not by touch. */
	public void setTouchModeAbove(int touchMode) {
	}

	/** The shown menu leaves this dimension of the content visible. */
	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
		placeMenu(menu, true);
		placeMenu(secondaryMenu, false);
	}

	/** Puts the content view (under the menus), replacing any earlier one. */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, 0, params);
	}

	/** Puts the left menu view, hidden until showMenu. */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		addMenuView(view, true);
	}

	/** Inflates the secondary (right) menu, hidden until showSecondaryMenu. */
	public void setSecondaryMenu(int layoutRes) {
		if (secondaryMenu != null) {
			removeView(secondaryMenu);
		}
		secondaryMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		addMenuView(secondaryMenu, false);
	}

	public void showMenu() {
		setShown(menu, true);
		setShown(secondaryMenu, false);
	}

	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT) {
			setShown(menu, false);
			setShown(secondaryMenu, true);
		}
	}

	public void showContent() {
		setShown(menu, false);
		setShown(secondaryMenu, false);
	}

	public boolean isMenuShowing() {
		return isShown(menu) || isShown(secondaryMenu);
	}

	private void addMenuView(View view, boolean left) {
		// The menu lies over the content, so without a background of its own it gets the
		// theme's, as the window would show behind it.
		if (view.getBackground() == null) {
			TypedValue value = new TypedValue();
			if (getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)) {
				view.setBackgroundColor(value.data);
			}
		}
		view.setVisibility(View.GONE);
		addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		placeMenu(view, left);
	}

	private void placeMenu(View view, boolean left) {
		if (view != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.leftMargin = left ? 0 : behindOffset;
			params.rightMargin = left ? behindOffset : 0;
			view.setLayoutParams(params);
		}
	}

	private static void setShown(View view, boolean shown) {
		if (view != null) {
			view.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	private static boolean isShown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
