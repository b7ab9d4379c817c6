// Stand-in for the quick-action menu library's ActionItem: one entry (id, title, icon) of a
// QuickAction popup.
package quickaction;

import android.graphics.drawable.Drawable;

public class ActionItem {
	final int actionId;
	final String title;
	final Drawable icon;
	boolean sticky;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	/** A sticky item leaves the popup open after a click; its click listener dismisses it. */
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
}
