// Stand-in for the sweet-alert dialog library's SweetAlertDialog: a dialog with an image, title,
// content text and confirm / cancel buttons. A button without a listener closes the dialog.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

	public static final int CUSTOM_IMAGE_TYPE = 4;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private final ImageView image;
	private final TextView title, content;
	private final Button confirm, cancel;
	private OnSweetClickListener confirmListener, cancelListener;

	/**
	 * The alertType argument is ignored in this stub, unlike the library, where the type picks the
	 * dialog's icon and look; here an image shows only after setCustomImage.
	 */
	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		image = new ImageView(context);
		image.setVisibility(View.GONE);
		root.addView(image);
		title = new TextView(context);
		title.setTextSize(20);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		root.addView(title);
		content = new TextView(context);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setPadding(0, pad, 0, pad);
		root.addView(content);
		LinearLayout buttons = new LinearLayout(context);
		cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setVisibility(View.GONE);
		buttons.addView(cancel);
		confirm = new Button(context);
		confirm.setText(android.R.string.ok);
		buttons.addView(confirm);
		root.addView(buttons);
		setContentView(root);
		View.OnClickListener click = new View.OnClickListener() {
			public void onClick(View v) {
				OnSweetClickListener l = v == confirm ? confirmListener : cancelListener;
				if (l != null)
					l.onClick(SweetAlertDialog.this);
				else
					dismissWithAnimation();
			}
		};
		confirm.setOnClickListener(click);
		cancel.setOnClickListener(click);
	}

	public SweetAlertDialog setTitleText(String text) {
		title.setText(text);
		return this;
	}

	public SweetAlertDialog setCustomImage(int resId) {
		image.setImageResource(resId);
		image.setVisibility(View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		content.setText(text);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirm.setText(text);
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		cancel.setText(text);
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		cancel.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelListener = listener;
		return this;
	}

	/** Closes the dialog; the window's own exit animation plays. */
	public void dismissWithAnimation() {
		dismiss();
	}
}
