/*
 * Builds one row per frame type with a title, a category image, up to ten free frame thumbnails
 * taken from the newest end and a trailing plus tile. Each row is built once and cached by
 * position, so later calls return the same view and ignore convertView. Thumbnail and plus taps
 * pass a CVarContainer with type and frame index to favCallBack, while taps on the row pass its
 * position to callback. Every loaded thumbnail is recorded so clear can recycle its bitmap and
 * restore can load it again.
 */
package Adapters;

import DataHelpers.FramesHelper;

import LanreRa.frameInfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pritanor.GoodsInfo;

import interfaces.ITouchCallBack;
import interfaces.ITouchObjCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import photofram.es.R;

import tools.CVarContainer;

public class FramesCategoryAdapter extends ArrayAdapter  implements View.OnClickListener {
	private ImageLoader imageLoader = null;
	/**
	 * Maps each thumbnail ImageView to its path; entries are added as rows are built and never
	 * removed, so clear and restore cover every thumbnail built so far.
	 */
	private HashMap<ImageView, String> views = new HashMap<ImageView, String>();
	private SparseArray<View> cache = new SparseArray<View>();
	private LinearLayout.LayoutParams params;
	private LayoutInflater my_Inflater; 
	private Context cont;
	private ITouchCallBack callback;
	private ITouchObjCallBack favCallBack;

	public FramesCategoryAdapter(Context context, int textViewResourceId, ArrayList<GoodsInfo> items, ITouchCallBack touchCallback, ITouchObjCallBack mFavCallBack) { 
		 super(context, textViewResourceId, items); 
		 my_Inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 	
		 cont = context;
		 callback = touchCallback;
		 favCallBack = mFavCallBack;
		 // Tiles are 55 dp square with 1 dp side margins, e.g. at density 2.0 that is 110 px with
		 // 2 px margins.
		 int dp55 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, cont.getResources().getDisplayMetrics());
		 int dp1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, cont.getResources().getDisplayMetrics());		 
		 params = new LinearLayout.LayoutParams(dp55, dp55);
		 params.rightMargin = dp1;
		 params.leftMargin = dp1;
		 
		imageLoader = new ImageLoader(cont);
	}
	
	public int getCount() {
		return FramesHelper.getInstance(cont).getFramesTypesCount();		
	} 
	
	public View getView(int position, View convertView, ViewGroup parent) { 

		View rowView = null; 
		// A row is inflated on every call, but only the uncached branch below uses it; a cached
		// row replaces it.
		rowView = my_Inflater.inflate(R.layout.frame_category,null);		
				
		// itemsCount is the smaller of 10 and the frames in this type, e.g. 4 for a type holding 4
		// frames.
		int itemsCount = 10;
		if(FramesHelper.getInstance(cont).getFramesCount(position) < itemsCount)
			itemsCount = FramesHelper.getInstance(cont).getFramesCount(position);
		
		if (cache.indexOfKey(position)>=0) {
	        rowView = cache.get(position);
		}
		else
		{
			((TextView) rowView.findViewById(R.id.cat_name)).setText(FramesHelper.getInstance(cont).getTypeName(position));
			
			// The drawable name uses the 1-based position, so position 0 looks up goods_1_img in
			// the app package.
			String goodsname = "goods_" + String.valueOf(position + 1) + "_img";
			((ImageView)rowView.findViewById(R.id.cat_img)).setImageResource(cont.getResources().getIdentifier(goodsname, "drawable", cont.getPackageName()));
			int i = 0;
			int j = 0;
			// The walk starts at the last frame index and moves down; paid frames are skipped and
			// only free ones added raise j.
			i = FramesHelper.getInstance(cont).getFramesCount(position) - 1;
			
			// The loop stops after itemsCount free frames, or at the first frame when a type has
			// fewer free frames than that.
			while(j < itemsCount && i >= 0)
			{				
				frameInfo inf = FramesHelper.getInstance(cont).getFrame(position, i);
				if(!inf.ispaid)
				{
					ImageView iv = new ImageView(cont);
					iv.setLayoutParams(params);					
					iv.setBackgroundColor(0x88000000);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setOnClickListener(this);
					imageLoader.DisplayImage(inf.thumb, (Activity)cont, iv);
					CVarContainer container = new CVarContainer();
					container.push("type", position);
					// The stored frame is the FramesHelper index i, not the place of the tile in
					// the row, so the callback can fetch that same frame.
					container.push("frame", i);
					iv.setTag(container);
					((LinearLayout)rowView.findViewById(R.id.linearis_frames)).addView(iv);
					
					views.put(iv, inf.thumb);
					
					j++;
				}
				
				i--;
			}
			ImageView iv = new ImageView(cont);
			iv.setLayoutParams(params);
			iv.setBackgroundColor(0x88000000);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(R.drawable.plus);	
			iv.setOnClickListener(this);
			// This local cont hides the context field for the rest of the block; a frame of -1
			// marks the plus tile apart from real frames.
			CVarContainer cont = new CVarContainer();
			cont.push("type", position);
			cont.push("frame", -1);
			iv.setTag(cont);
			((LinearLayout)rowView.findViewById(R.id.linearis_frames)).addView(iv);
			
			// The row tag holds the position that the row listener below reads back for callback.
			rowView.setTag(position);
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callback.onTouch((Integer)v.getTag());
				}
			});
			cache.put(position, rowView);
		}
		
		return rowView; 
	}
	
	@Override
	public void onClick(View v) {
		// Only thumbnails and the plus tile register this listener, and both carry a CVarContainer
		// tag.
		CVarContainer cont = (CVarContainer)v.getTag();
		favCallBack.onTouch(cont);
	}
	

	/**
	 * Issues DisplayImage again for each recorded thumbnail, so images emptied by clear are loaded
	 * back.
	 */
	public void restore() {
		Iterator<Map.Entry<ImageView, String>> it = views.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<ImageView, String> pairs = it.next();
			imageLoader.DisplayImage(pairs.getValue(), (Activity)cont, pairs.getKey());
		}
		
	}
	
	@Override
    public void clear() {
		Iterator<Map.Entry<ImageView, String>> it = views.entrySet().iterator();
		
		while (it.hasNext()) {
			ImageView tIV = null;
			Map.Entry<ImageView, String> pairs = it.next();
			tIV = pairs.getKey();
			Drawable dr = tIV.getDrawable();
			if(dr instanceof BitmapDrawable){
				BitmapDrawable bitmapDrawable = (BitmapDrawable)dr;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if( bitmap != null )
					bitmap.recycle();
				tIV.setImageDrawable(null);
			}
		}
    }
}
