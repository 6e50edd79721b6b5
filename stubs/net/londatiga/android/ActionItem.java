// Stand-in for the QuickAction library's ActionItem (net.londatiga.android), written from this
// project's callers only.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: an action id, a title and an icon. A sticky item leaves the
 * popup open after a click.
 */
public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;
	private boolean sticky;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
}
