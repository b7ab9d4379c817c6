/*
 * Lists store goods and then other apps in one list: positions below goods.size() show GoodsInfo
 * rows, later ones show PkgInfo rows offset by that size. A new goods_preview row is inflated on
 * every call, so convertView is never reused and each row starts from the layout defaults. Buy
 * taps send the goods position to callback, restore taps send it to restoreCallback, and app
 * button taps send the app id to appsCallback.
 */
package Adapters;

import DataHelpers.ContentHelper;
import DataHelpers.GoodsHelper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import core.Core;

import pritanor.GoodsInfo;

import interfaces.ITouchCallBack;

import java.util.ArrayList;

import photofram.es.R;

import tools.ImageHelper;
import tools.PackageInfoHolder;
import tools.PkgInfo;

public class GoodsAdapter extends ArrayAdapter { 
	private LayoutInflater my_Inflater; 	
	private ArrayList<GoodsInfo> goods;
	private Context cont;
	private ITouchCallBack callback;
	private ITouchCallBack restoreCallback;
	private ITouchCallBack appsCallback;
	private ArrayList<PkgInfo> apps;

	public GoodsAdapter(Context context, int textViewResourceId, ArrayList<GoodsInfo> items, ITouchCallBack touchCallback, ITouchCallBack restoreCallback, ITouchCallBack appCallback) { 
		 super(context, textViewResourceId, items); 
		 my_Inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 		
		 goods = items;
		 cont = context;
		 callback = touchCallback;
		 this.restoreCallback = restoreCallback;
		 this.appsCallback = appCallback;
		 // The app list is read from PackageInfoHolder once here; setApps swaps it, and getCount
		 // reads its size on each call.
		 apps = PackageInfoHolder.getInstance(cont).getAppsToStore();
	} 
	
	public int getCount() {
		// E.g. 3 goods and 2 apps give 5 rows, and positions 3 and 4 show apps 0 and 1.
		return goods.size() + apps.size();
	} 
	
	public void setApps(ArrayList<PkgInfo> apps)
	{
		// The adapter is not notified here, so rows change only once the caller notifies it of the
		// new data.
		this.apps = apps;
	}
	public View getView(int position, View convertView, ViewGroup parent) { 

		View v = my_Inflater.inflate(R.layout.goods_preview,null);
		if(position < goods.size())
		{
			// Row data come from GoodsHelper's array by position while getCount uses goods.size(),
			// so both must hold the same goods in the same order for rows to match.
			GoodsInfo cur_element = GoodsHelper.getInstance(cont).getGoodsArray().get(position);
			if (cur_element != null) { 
				
				TextView tvFont = (TextView) v.findViewById(R.id.goods_name);
				tvFont.setText(cur_element.goodsName); 
				TextView tvDesc = (TextView) v.findViewById(R.id.goods_desc);
				tvDesc.setText(cur_element.goodsDesc); 
				TextView price = (TextView) v.findViewById(R.id.goods_price);
				price.setText(cur_element.goodsPrice); 
				
				ImageView ivIcon = (ImageView) v.findViewById(R.id.goods_img);
				ivIcon.setImageResource(cur_element.iconRes);
	
				Button butBtn = (Button) v.findViewById(R.id.buy_btn);			
				butBtn.setText(cont.getResources().getString(R.string.btn_buy));
				// A purchased good hides its buy button and price; otherwise the button carries
				// the position for callback.
				if(GoodsHelper.getInstance(cont).isPurchasedGood(position))
				{
					butBtn.setVisibility(View.INVISIBLE);
					price.setVisibility(View.INVISIBLE);
				}
				else
				{	
					price.setVisibility(View.VISIBLE);
					butBtn.setVisibility(View.VISIBLE);
					butBtn.setTag(position);		
					butBtn.setOnClickListener(new View.OnClickListener() {
					
	                     public void onClick(View v) {                     
	                    	 callback.onTouch((Integer) v.getTag());
	                     }                
	             	});		
				}
				//restore button
				if(cur_element.myPhotoframesID>=20000){
				Button restoreButton = (Button)v.findViewById(R.id.restore_btn);
					if(!Core.getInstance().isSigned()&&!GoodsHelper.getInstance(cont).isPurchasedGood(position)){
					restoreButton.setVisibility(View.VISIBLE);
					restoreButton.setTag(position);
					restoreButton.setOnClickListener(new View.OnClickListener() {
	                     public void onClick(View v) {                     
	                    	 restoreCallback.onTouch((Integer) v.getTag());
	                     }                
	             	});		
				}
				}
				
				// The purchased label is shown only for bought goods; others keep the layout
				// default.
				if(GoodsHelper.getInstance(cont).isPurchasedGood(position))
				{
					TextView purch = (TextView) v.findViewById(R.id.purchased_text);
					purch.setVisibility(View.VISIBLE);	
				}
			}
		}
		else
		{
			// App index is the position less the goods count, e.g. position 4 with 3 goods reads
			// app 1.
			PkgInfo cur_app = apps.get(position - goods.size());
			if (cur_app != null) {				
				TextView tvFont = (TextView) v.findViewById(R.id.goods_name);
				tvFont.setText(cur_app.aName); 
				TextView tvDesc = (TextView) v.findViewById(R.id.goods_desc);
				tvDesc.setText(cur_app.aDesc);
				TextView price = (TextView) v.findViewById(R.id.goods_price);
				price.setTextColor(Color.GREEN);
				price.setText(cont.getResources().getString(R.string.txt_free)); 
								
				ImageView ivIcon = (ImageView) v.findViewById(R.id.goods_img);
				// An iconRes of 0 means no bundled icon, so the image is fetched from the content
				// server address joined with the app path.
				if(cur_app.iconRes != 0)
					ivIcon.setImageResource(cur_app.iconRes);
				else
					ImageHelper.getInstance().setPicture(ivIcon, ContentHelper.getInstance(cont).getServer() + cur_app.path, null, cont);

				// Paid apps hide the green free price and label the button buy; free apps show it
				// and label the button install.
				if(cur_app.isPaid)
					price.setVisibility(View.INVISIBLE);
				else
					price.setVisibility(View.VISIBLE);
				
				Button butBtn = (Button) v.findViewById(R.id.buy_btn);
				butBtn.setVisibility(View.VISIBLE);
				// The tag is the app id, not the row position, so appsCallback receives the id.
				butBtn.setTag(cur_app.id);	
				if(cur_app.isPaid)
					butBtn.setText(cont.getResources().getString(R.string.btn_buy));
				else
					butBtn.setText(cont.getResources().getString(R.string.btn_install));
				
				butBtn.setOnClickListener(new View.OnClickListener() {
				
                     public void onClick(View v) {     
                    	 appsCallback.onTouch((Integer) v.getTag());
                     }                
             	});
			}
		}
				
		return v; 
	} 
	
}
