// Stand-in for the core module's quick-action popup QuickActionCO: a QuickAction whose click
// listener names it as the source.
package quickaction;

import android.content.Context;

public class QuickActionCO extends QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickActionCO source, int pos, int actionId);
	}

	public QuickActionCO(Context context, int orientation) {
		super(context, orientation);
	}

	public void setOnActionItemClickListener(final OnActionItemClickListener listener) {
		super.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				listener.onItemClick(QuickActionCO.this, pos, actionId);
			}
		});
	}
}
