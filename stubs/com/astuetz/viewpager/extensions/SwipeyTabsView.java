// Stand-in for the ViewPagerExtensions library's SwipeyTabsView (com.astuetz.viewpager.extensions),
// written from this project's callers only.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A scrolling row with one tab per page of a ViewPager, taken from a TabsAdapter. Tapping a tab
 * shows its page; the tab of the page on screen is selected and scrolled into view.
 */
public class SwipeyTabsView extends HorizontalScrollView {

	private final LinearLayout tabs;
	private TabsAdapter adapter;
	private ViewPager pager;

	public SwipeyTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(TabsAdapter adapter) {
		this.adapter = adapter;
		buildTabs();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager != null) {
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					selectTab(position);
				}
			});
		}
		buildTabs();
	}

	private void buildTabs() {
		tabs.removeAllViews();
		// Tabs are made once both the adapter and a pager with pages are there.
		if (adapter == null || pager == null || pager.getAdapter() == null) {
			return;
		}
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			View tab = adapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == position);
		}
		final View selected = tabs.getChildAt(position);
		if (selected != null) {
			// Centres the tab once it has been laid out.
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
				}
			});
		}
	}
}
