// Stand-in for the core module's quick-action entry ActionItemCO; same as ActionItem.
package quickaction;

import android.graphics.drawable.Drawable;

public class ActionItemCO extends ActionItem {
	public ActionItemCO(int actionId, String title, Drawable icon) {
		super(actionId, title, icon);
	}
}
