/*
 * Builds one list row per comment, showing the author's avatar, name, text and time elapsed, plus
 * a button whose state depends on who is viewing. Taps leave through two callbacks: the avatar
 * passes the whole comment and the button passes the comment id. add_Item and del_Item edit the
 * list shared with the superclass, then notify the list so it redraws.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import core.Core;

import data.PComment;

import interfaces.IIDCallback;
import interfaces.IObjectCallback;

import java.util.ArrayList;

import photofram.es.core.R;

import tools.FormatTool;

public class CommentsAdapter extends ArrayAdapter {

	public static final int PIC_IN_LIST_NO_BTN = 1;
	public static final int PIC_IN_LIST_DELETE = 2;
	/**
	 * Id compared against Core.getPid() to decide whether the current user owns the picture; it is
	 * passed in as the constructor's ownerId argument.
	 */
	private int pictureOwner;
	
	private Context context;
	
	private android.view.LayoutInflater my_Inflater;

	/**
	 * Same list instance handed to super, so edits made here change what the adapter counts and
	 * shows.
	 */
	private ArrayList<PComment> all_items;
	
	/**
	 * Receives the tapped row's PComment, read back from the avatar's tag.
	 */
	private IObjectCallback itemListner;
	/**
	 * Receives the id of the comment whose button was tapped; it may be null, and then taps do
	 * nothing.
	 */
	private IIDCallback callBAck;
	
	public CommentsAdapter(Context context, int textViewResourceId,
			ArrayList<PComment> items, int ownerId, IIDCallback callback, IObjectCallback objListn) {
		super(context, textViewResourceId, items);
		this.context = context;
		my_Inflater = (android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		all_items = items;
	
        pictureOwner = ownerId;
        callBAck = callback;
        itemListner = objListn;
    }
	

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {

		  	// A new row is inflated for every position. The comment is stored as the tag of both
		  	// clickable views so the shared listeners can tell which row fired.
		  	View v = my_Inflater.inflate(R.layout.comment_row_layout, null);
		  	PComment cur_element = all_items.get(position);
		  	if (cur_element != null) {

		  		ImageView picView = ((ImageView) v.findViewById(R.id.usrpic));
		  		// Volley shows the loading drawable until the avatar arrives, and the empty avatar
		  		// if the request fails.
		  		Core.getImageLoader().get(cur_element.authPic, 
		  											ImageLoader.getImageListener(picView, 
		  																		 R.drawable.loading,
		  																         R.drawable.empty_avatar));
		  	      
		  	    TextView tvName = ((TextView) v.findViewById(R.id.nametxt));
		  	    tvName.setText(cur_element.authName);
		  	    
		  	    TextView cmntTxt = ((TextView) v.findViewById(R.id.cmnttxt));
		  	    cmntTxt.setText(cur_element.text);
		  	      
		  	    TextView clockTxt = ((TextView) v.findViewById(R.id.time_text));
		  	    clockTxt.setText(FormatTool.getTimeElapsed(context, cur_element.time));
		  	    
		  	    picView.setTag(cur_element);
		  	    
		  	    picView.setOnClickListener(new View.OnClickListener() {
		  			
		  			@Override
		  			public void onClick(View v) {
		  				itemListner.onDone(v.getTag());
		  			}
		  		});
		  	    
		  	  Button unBtn = (Button) v.findViewById(R.id.un_btn);
		  	  unBtn.setTag(cur_element);
			  unBtn.setOnClickListener(new View.OnClickListener() {
		  			
		  			@Override
		  			public void onClick(View v) {
		  				if (callBAck != null)
		  					callBAck.onDone(((PComment)v.getTag()).id);
		  			}
		  		});
			  
			  // Only the comment author or the picture owner may delete a comment
			  if (cur_element.uid == Core.getPid() || 
					  Core.getPid() == pictureOwner) {
				  // The delete icon is drawn to the right of the button text. For other users the
				  // button is removed from the layout entirely, not just hidden.
				  unBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, 
						  		context.getResources().getDrawable(R.drawable.btn_delete_img), 
						  		null);
			  }
			  else
				  unBtn.setVisibility(View.GONE);
		  	   
		  	  
		  	}
		  	
		  	
		  
		return v;
	    	
	  }
	  
	  public void add_Item(PComment item_name) {
		    // Inserts at index 0 so a newly posted comment appears at the top.
		    all_items.add(0, item_name);
		    notifyDataSetChanged();
	  }
	  
	  public void del_Item(int rem_id) {
		  // Only the first comment with a matching id is removed. If none matches, the list is
		  // unchanged but the view is still refreshed.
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
