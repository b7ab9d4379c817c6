/*
 * Lists pictures as rows with a thumbnail, elapsed time, like and comment counts, and an optional
 * action button. A mode fixed at construction decides whether that button is hidden or shows a
 * delete or dislike icon. In every mode a tap on the button reports the picture id through one
 * callback. Tapping the row itself passes the whole picture to a second callback.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import data.UPicture;

import interfaces.IIDCallback;
import interfaces.IObjectCallback;

import java.util.ArrayList;

import photofram.es.core.R;

import tools.FormatTool;
import tools.ImageHelper;

public class PicturesInListAdapter extends ArrayAdapter {

	public static final int PIC_IN_LIST_NO_BTN = 1;
	public static final int PIC_IN_LIST_DELETE = 2;
	public static final int PIC_IN_LIST_DISLIKE = 3;
	
	private Context context;
	/**
	 * Holds one of the PIC_IN_LIST constants. A value outside them leaves the button visible with
	 * the layout's own look.
	 */
	private int buttonMode = PIC_IN_LIST_NO_BTN;
	
	private android.view.LayoutInflater my_Inflater;

	private ArrayList<UPicture> all_items;
	
	private IObjectCallback itemListner;
	private IIDCallback callBAck;
	
	public PicturesInListAdapter(Context context, int textViewResourceId,
			ArrayList<UPicture> items, int mode, IIDCallback callback, IObjectCallback objListn) {
		super(context, textViewResourceId, items);
		this.context = context;
		my_Inflater = (android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		all_items = items;
	
		buttonMode = mode;
        callBAck = callback;
        itemListner = objListn;
    }
	

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {

		  	View v = my_Inflater.inflate(R.layout.picture_row_layout, null);
		  	
		  	UPicture cur_element = all_items.get(position);
			if (cur_element != null) {
				ImageView picView = ((ImageView) v.findViewById(R.id.pictute));
				ImageHelper.getInstance().setPicture(picView, cur_element.thumb, null, context);
				
				// The row view itself carries the picture and the click, so a tap anywhere on the
				// row selects it.
				v.setTag(cur_element);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						itemListner.onDone(v.getTag());
					}
				});
				
				TextView tvt = (TextView) v.findViewById(R.id.time_text);
				tvt.setText(FormatTool.getTimeElapsed(context, cur_element.time));
				
				TextView tlc = (TextView) v.findViewById(R.id.textLikesCnt);
				tlc.setText(String.valueOf(cur_element.likes));
				
				TextView tcc = (TextView) v.findViewById(R.id.textCmntCnt);
				tcc.setText(String.valueOf(cur_element.cmnts));
				
				
				 ImageButton unBtn = (ImageButton) v.findViewById(R.id.un_btn);
				  unBtn.setTag(cur_element);
				  unBtn.setOnClickListener(new View.OnClickListener() {
			  			
			  			@Override
			  			public void onClick(View v) {
			  				// The long picture id is narrowed to int for the callback.
			  				callBAck.onDone((int)((UPicture) v.getTag()).id);
			  			}
			  		});
				  
				  // DELETE and DISLIKE both keep the button visible and only swap its image. The
				  // click handler set above is the same in every mode.
				  switch (buttonMode) {
					case PIC_IN_LIST_NO_BTN:
						unBtn.setVisibility(View.GONE);
						break;
					case PIC_IN_LIST_DELETE:
						unBtn.setImageResource(R.drawable.btn_delete_img);
						break;
					case PIC_IN_LIST_DISLIKE:
						unBtn.setImageResource(R.drawable.btn_dislike_img);
						break;
					}
				
			}
		  	
		  	
		  
		return v;
	    	
	  }
	  
	  public void add_Item(UPicture item_name) {
		    all_items.add(item_name);
		    notifyDataSetChanged();
	  }
	  
	  public void del_Item(long rem_id) {
		  // Matches the first picture with this id. A missing id changes nothing but still
		  // triggers a refresh.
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
