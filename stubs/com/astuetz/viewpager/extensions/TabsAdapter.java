// Stand-in for the ViewPagerExtensions library's TabsAdapter (com.astuetz.viewpager.extensions),
// written from this project's callers only.
package com.astuetz.viewpager.extensions;

import android.view.View;

/**
 * Gives the tab view of each page.
 */
public interface TabsAdapter {
	View getView(int position);
}
