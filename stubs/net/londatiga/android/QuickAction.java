// Stand-in for the QuickAction library's QuickAction popup (net.londatiga.android), written from
// this project's callers only; its views are built in code.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup under an anchor view with one clickable row (icon and title) per action item. A click
 * tells the listener the row's position and action id, then closes the popup unless the item is
 * sticky.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	private PopupWindow popupWindow;

	public QuickAction(Context context) {
		this.context = context;
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/** Shows the items as they are now (titles may have changed since they were added). */
	public void show(View anchor) {
		dismiss();
		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.setBackgroundColor(Color.DKGRAY);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < actionItems.size(); i++) {
			rows.addView(createRow(actionItems.get(i), i, padding));
		}
		popupWindow = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// Always below the anchor here; the library puts the popup above it when there is more
		// room above.
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	private View createRow(final ActionItem item, final int pos, int padding) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding * 2, padding);
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(item.getIcon());
		row.addView(icon);
		TextView title = new TextView(context);
		title.setText(item.getTitle());
		title.setTextColor(Color.WHITE);
		title.setPadding(padding, 0, 0, 0);
		row.addView(title);
		row.setClickable(true);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, item.getActionId());
				}
				if (!item.isSticky()) {
					dismiss();
				}
			}
		});
		return row;
	}
}
