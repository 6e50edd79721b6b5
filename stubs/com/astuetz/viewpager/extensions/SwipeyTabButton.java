// Stand-in for the ViewPagerExtensions library's SwipeyTabButton (com.astuetz.viewpager.extensions),
// written from this project's callers only.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A tab of a SwipeyTabsView: a button whose title turns blue while its page is selected.
 */
public class SwipeyTabButton extends Button {

	private static final int SELECTED_TEXT_COLOR = Color.rgb(0x33, 0xB5, 0xE5);

	private ColorStateList normalTextColors;

	public SwipeyTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		normalTextColors = getTextColors();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// normalTextColors is null until the constructor has read the normal colours.
		if (normalTextColors != null) {
			if (selected) {
				setTextColor(SELECTED_TEXT_COLOR);
			} else {
				setTextColor(normalTextColors);
			}
		}
	}
}
