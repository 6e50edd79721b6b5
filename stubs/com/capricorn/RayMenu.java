// Stand-in for the RayMenu widget (com.capricorn), written from this project's callers only; its
// main button is built in code.
package com.capricorn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A round "+" button followed by a row of items. Tapping the button expands or collapses the
 * items; tapping an item collapses the row and then runs the item's listener.
 */
public class RayMenu extends LinearLayout {

	private final TextView mainButton;
	private final LinearLayout items;

	public RayMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.rgb(0xE0, 0x40, 0x30));
		mainButton = new TextView(context);
		mainButton.setBackgroundDrawable(circle);
		mainButton.setText("+");
		mainButton.setTextColor(Color.WHITE);
		mainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		mainButton.setGravity(Gravity.CENTER);
		mainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(items.getVisibility() != VISIBLE);
			}
		});
		addView(mainButton, new LayoutParams(size, size));

		items = new LinearLayout(context);
		items.setOrientation(HORIZONTAL);
		items.setGravity(Gravity.CENTER_VERTICAL);
		items.setVisibility(GONE);
		addView(items, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void addItem(View item, final OnClickListener listener) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(false);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		items.addView(item, params);
	}

	private void setExpanded(boolean expanded) {
		items.setVisibility(expanded ? VISIBLE : GONE);
		// The "+" turns into an "x" while the items show.
		mainButton.setRotation(expanded ? 45 : 0);
	}
}
