// Stand-in for the quick-action menu library's QuickAction: a PopupWindow listing ActionItems
// (icon and title, in the order added) at an anchor view or at a point inside it.
package quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context;
	private final LinearLayout list;
	private final PopupWindow window;
	private OnActionItemClickListener itemListener;
	private OnDismissListener dismissListener;

	/** orientation 1 lists the items vertically, any other value horizontally. */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		list = new LinearLayout(context);
		list.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		list.setBackgroundColor(0xF0303030);
		window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets a touch outside the popup close it
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (dismissListener != null)
					dismissListener.onDismiss();
			}
		});
	}

	public void addActionItem(final ActionItem item) {
		final int pos = list.getChildCount();
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		TextView view = new TextView(context);
		view.setText(item.title);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(pad, pad, pad, pad);
		view.setCompoundDrawablePadding(pad);
		view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFF3F7FBF));
		view.setBackground(bg);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (itemListener != null)
					itemListener.onItemClick(QuickAction.this, pos, item.actionId);
				if (!item.sticky)
					dismiss();
			}
		});
		list.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/** Shows the popup below the anchor. */
	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	/** Shows the popup with its top-left corner at pos, in the anchor's own coordinates. */
	public void show(View anchor, Point pos) {
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0] + pos.x, loc[1] + pos.y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
