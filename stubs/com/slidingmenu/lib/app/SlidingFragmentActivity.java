// Stand-in for the SlidingMenu library's ActionBarSherlock-based SlidingFragmentActivity
// (com.slidingmenu.lib.app), written from this project's callers only.
package com.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A SherlockFragmentActivity whose window content is a SlidingMenu: setBehindContentView puts the
 * left menu, setContentView puts the content into the SlidingMenu, and the menus are opened and
 * closed through showMenu, showSecondaryMenu and showContent.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			// Made on first use; the library attaches it in onPostCreate and throws there unless
			// both content and menu were set.
			slidingMenu = new SlidingMenu(this);
			// The SlidingMenu becomes the activity's content at once, so every view put into it
			// is in the window before a fragment transaction looks for its container.
			super.setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResId) {
		SlidingMenu menu = getSlidingMenu();
		menu.setMenu(getLayoutInflater().inflate(layoutResId, menu, false));
	}

	@Override
	public void setContentView(int layoutResId) {
		setContentView(getLayoutInflater().inflate(layoutResId, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		setContentView(view, params != null ? params : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getSlidingMenu().setContent(view, params);
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showSecondaryMenu() {
		getSlidingMenu().showSecondaryMenu();
	}

	/** Back while a menu shows goes back to the content. */
	@Override
	public void onBackPressed() {
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			showContent();
		} else {
			super.onBackPressed();
		}
	}
}
