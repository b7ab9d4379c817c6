/*
 * Feeds a ListView from one flat list in which header rows and two-line item rows are interleaved
 * in the order they were added. Each kind of row has its own view type, so a recycled view is only
 * ever handed back to a row of the same kind. Headers are disabled, so they take no clicks, and
 * each item row's click listener passes that item's id to the callback.
 */
package Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import interfaces.ITouchCallBack;

import java.util.ArrayList;

/**
 * List of section headers and two-line items; a click on an item hands its id to the callback.
 */
public class SectionedListAdadpter extends BaseAdapter {

	private final ArrayList<SectionedListItem> items = new ArrayList<SectionedListItem>();
	private final Context context;
	private final ITouchCallBack callback;

	public SectionedListAdadpter(Context context, ITouchCallBack callback) {
		this.context = context;
		this.callback = callback;
	}

	public void addItem(SectionedListItem item) {
		// The size before the add equals the index the item is about to take, so the third item
		// added gets position 2.
		item.position = items.size();
		items.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's own id, not its index, so it matches the id the click listener
		// sends to the callback.
		return items.get(position).id;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Headers are type 0 and items type 1; every type must lie in 0 to getViewTypeCount() - 1,
		// so a third kind of row needs that count raised.
		return items.get(position).isSection ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row, which is how headers stay
		// unclickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !items.get(position).isSection;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SectionedListItem item = items.get(position);
		if (item.isSection) {
			// The cast holds only because headers are recycled among headers alone, through the
			// view type.
			TextView header = (TextView) convertView;
			if (header == null) {
				header = new TextView(context);
				header.setBackgroundColor(Color.DKGRAY);
				header.setTextColor(Color.WHITE);
				header.setTypeface(Typeface.DEFAULT_BOLD);
				header.setPadding(16, 8, 16, 8);
			}
			header.setText(item.mainText);
			return header;
		}
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
			// light text on the screen's dark background, as the section header
			((TextView) row.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
			((TextView) row.findViewById(android.R.id.text2)).setTextColor(Color.LTGRAY);
		}
		((TextView) row.findViewById(android.R.id.text1)).setText(item.mainText);
		((TextView) row.findViewById(android.R.id.text2)).setText(item.secondText);
		// The listener is set on every bind, not only when the row is inflated, so a recycled row
		// reports the item it shows now.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onTouch(item.id);
			}
		});
		return row;
	}
}
