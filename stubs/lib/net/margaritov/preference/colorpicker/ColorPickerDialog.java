// Stand-in for the colour-picker preference library's ColorPickerDialog: hue, saturation and
// brightness sliders (plus an alpha slider when asked for), a preview and an OK button that hands
// the ARGB colour to the listener.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private final LinearLayout root;
	private final View preview;
	private final SeekBar hue, saturation, value, alpha;
	private OnColorChangedListener listener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		// This stub's dialog has no title, unlike the library's dialog, which sets one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		preview = new View(context);
		root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 4));
		float[] hsv = new float[3];
		Color.colorToHSV(initialColor, hsv);
		hue = addBar("Hue", 360, Math.round(hsv[0]));
		saturation = addBar("Saturation", 100, Math.round(hsv[1] * 100));
		value = addBar("Brightness", 100, Math.round(hsv[2] * 100));
		alpha = addBar("Alpha", 255, Color.alpha(initialColor));
		setAlphaSliderVisible(false);
		// This stub hands the colour over through an OK button. The library has no such button and
		// delivers the colour when the new-colour preview panel is tapped.
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onColorChanged(getColor());
				dismiss();
			}
		});
		root.addView(ok);
		setContentView(root);
		preview.setBackgroundColor(getColor());
	}

	private SeekBar addBar(String label, int max, int progress) {
		TextView text = new TextView(getContext());
		text.setText(label);
		root.addView(text);
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		bar.setProgress(progress);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
				preview.setBackgroundColor(getColor());
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		root.addView(bar);
		return bar;
	}

	// without the alpha slider the initial colour's alpha is kept
	private int getColor() {
		return Color.HSVToColor(alpha.getProgress(), new float[] { hue.getProgress(),
				saturation.getProgress() / 100f, value.getProgress() / 100f });
	}

	public void setAlphaSliderVisible(boolean visible) {
		int shown = visible ? View.VISIBLE : View.GONE;
		alpha.setVisibility(shown);
		root.getChildAt(root.indexOfChild(alpha) - 1).setVisibility(shown); // its label
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}
}
