/*
 * Shows pictures as large rows with the thumbnail, elapsed time, and like and comment counts, with
 * no action button. A tap on any row passes that row's picture, read from the row's tag, to the
 * single object callback. New pictures are appended, and removal is by picture id.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import data.UPicture;

import interfaces.IObjectCallback;

import java.util.ArrayList;

import photofram.es.core.R;

import tools.FormatTool;
import tools.ImageHelper;

public class PicturesXLInListAdapter extends ArrayAdapter {
	
	private Context context;
	
	private android.view.LayoutInflater my_Inflater;

	private ArrayList<UPicture> all_items;
	
	private IObjectCallback itemListner;
	
	public PicturesXLInListAdapter(Context context, int textViewResourceId,
			ArrayList<UPicture> items, IObjectCallback objListn) {
		super(context, textViewResourceId, items);
		this.context = context;
		my_Inflater = (android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		all_items = items;
		
        itemListner = objListn;
    }
	

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {

		  	// A fresh picture_row_xl view is inflated for each position.
		  	View v = my_Inflater.inflate(R.layout.picture_row_xl, null);
		  	
		  	UPicture cur_element = all_items.get(position);
			if (cur_element != null) {
				ImageView picView = ((ImageView) v.findViewById(R.id.pictute));
				
				// The thumb is loaded through the shared ImageHelper instance rather than by a
				// per-row task.
				ImageHelper.getInstance().setPicture(picView, cur_element.thumb, null, context);
				
				v.setTag(cur_element);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						itemListner.onDone(v.getTag());
					}
				});
				
				TextView tvt = (TextView) v.findViewById(R.id.time_text);
				tvt.setText(FormatTool.getTimeElapsed(context, cur_element.time));
				
				TextView liCO = (TextView) v.findViewById(R.id.textLikesCnt);
				liCO.setText(String.valueOf(cur_element.likes));
				TextView coCO = (TextView) v.findViewById(R.id.textCmntCnt);
				coCO.setText(String.valueOf(cur_element.cmnts));
			}
			
		return v;
	}
	  
	  public void add_Item(UPicture item_name) {
		    // Appends at the end, unlike the comment list, which inserts at the top.
		    all_items.add(item_name);
		    notifyDataSetChanged();
	  }
	  
	  public void del_Item(long rem_id) {
		  // Only the first match is removed, so other entries with the same id stay. With no match
		  // the list is unchanged, but notifyDataSetChanged still runs.
		  int inde = -1;
		  for (int i = 0; i < all_items.size(); i++) {
			  if (all_items.get(i).id == rem_id) {
				  inde = i;
				  break;
			  }
		  }
		  if (inde != -1)
			  all_items.remove(inde);
		  
		  notifyDataSetChanged();
	  }


	 

}
