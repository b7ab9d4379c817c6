/*
 * List adapter that shows each typeface as a row of white sample text and reports the tapped row's
 * position through an ITouchCallBack.
 */
package pritanor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import interfaces.ITouchCallBack;

import java.util.ArrayList;

import photofram.es.R;

public class FontListAdapter extends ArrayAdapter {
	
	private Context cont;

	private ITouchCallBack callback;
	private LayoutInflater my_Inflater;
	private ArrayList<Typeface> fonts;

	public FontListAdapter(Context context, int textViewResourceId,
			ArrayList<Typeface> items, ITouchCallBack callback) {
		super(context, textViewResourceId, items);
		my_Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fonts = items;
		cont = context;
		this.callback = callback;
			
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = my_Inflater.inflate(R.layout.font_preview, null);

		Typeface cur_element = fonts.get(position);
		// A null typeface returns the inflated row with no sample text and no click listener.
		if (cur_element != null) {
			TextView tvFont = (TextView) v.findViewById(R.id.textView1);
			tvFont.setTypeface(cur_element);
			tvFont.setText(cont.getString(R.string.text_sample));
			tvFont.setTextColor(Color.WHITE);
			// The position is stored as the row's tag so the click listener can read back which
			// row was tapped.
			v.setTag(Integer.valueOf(position));
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callback.onTouch(((Integer)v.getTag()));
				}
			});
		}

		return v;
	}

}
