/*
 * Shows a strip of picture thumbnails, one frame per picture, using a horizontal or vertical frame
 * layout chosen at construction. Each thumbnail is loaded in the background by ImageStorage. Every
 * frame shares one click listener, which finds its picture through the view's tag.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import data.UPicture;

import java.util.ArrayList;

import photofram.es.core.R;

import tools.ImageStorage;

public class FilmAdapter extends ArrayAdapter {

	private Context context;
	
	private android.view.LayoutInflater my_Inflater;

	private ArrayList<UPicture> all_items;
	
	private View.OnClickListener listner;
	
	/**
	 * True selects film_frame_h and false selects film_frame_v for every row.
	 */
	private boolean horizontal = true;
	
	public FilmAdapter(Context context, int textViewResourceId,
			ArrayList<UPicture> items, boolean horizon, View.OnClickListener listner) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.horizontal = horizon;
		this.listner = listner;
		my_Inflater = (android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		all_items = items;
		
    }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {

		    View v;
		    
		    
		    if (horizontal)
		    	v = my_Inflater.inflate(R.layout.film_frame_h, null);
		    else
		    	v = my_Inflater.inflate(R.layout.film_frame_v, null);
		    
		    
		    UPicture cur_element = all_items.get(position);
			if (cur_element != null) {
				ImageView picView = ((ImageView) v.findViewById(R.id.pictute));
				
				// Starts a separate async load with the picture's thumb for each getView call.
				new ImageStorage(context, picView, null, true).execute(cur_element.thumb);
				
				picView.setTag(cur_element);
				picView.setOnClickListener(listner);
			}
		  
		  return v;
	    	
	  }
	  
	  public void add_Item(UPicture item_name) {
		    // Appends, so new pictures go to the end of the strip.
		    all_items.add(item_name);
		    notifyDataSetChanged();
		  }


	 
}
