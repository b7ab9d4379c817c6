/*
 * Supplies square sticker cells for a grid of one sticker type, newest first, marking paid
 * stickers as locked until they are bought. The constructor sets the cell size from the screen and
 * reads the sticker count once, so getCount stays fixed for this adapter. getView reuses or builds
 * an OverlayStickerImageView, looks up the sticker through StickersHelper in reverse order and
 * loads its image with ImageLoader.
 */
package Adapters;

import DataHelpers.GoodsHelper;
import DataHelpers.StickersHelper;

import LanreRa.stickerInfo;

import UIwidgets.OverlayStickerImageView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class OverlayLazyAdapter extends BaseAdapter  {
  public ImageLoader imageLoader;
  private Context mContext;
  private Activity activity;
  int nWhide = 100;
  int type = 1;
  int count = 0;
  int minNew = 0;
  int maxNew = 0;
  
  public OverlayLazyAdapter(Context c, int _type) {
      mContext = c;
      
      activity = (Activity) mContext;
      imageLoader = new ImageLoader(activity.getApplicationContext());
      OverlayStickerImageView.Init(mContext);
      type = _type;
      // Cell side is half the shorter screen side less 15 px, e.g. 1080x1920 gives 525.
      nWhide = Math.min(mContext.getResources().getDisplayMetrics().widthPixels,mContext.getResources().getDisplayMetrics().heightPixels);
      nWhide /=  2;
      nWhide -= 15;
      count = StickersHelper.getInstance(mContext).getStickersCount(type);      
  }

  public int getCount() {
	  return count;
  }

  public Object getItem(int position) {
      return null;
  }

  public long getItemId(int position) {
      // Every position reports the sticker type as its id.
      return type;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
   
	  OverlayStickerImageView imageView;
      if (convertView == null) {
          imageView = new OverlayStickerImageView(mContext, null);
          imageView.setLayoutParams(new AbsListView.LayoutParams(nWhide, nWhide));
          imageView.setPadding(10, 10, 10, 10);
      } else {
          imageView = (OverlayStickerImageView) convertView;
      }
      // The index is mirrored: with count 4, position 0 reads sticker 3.
      stickerInfo info = StickersHelper.getInstance(mContext).getSticker(type, count - position - 1);
      if(info != null)
      {
    	  // A sticker is locked when its paid value is nonzero and stickers are not purchased;
    	  // paid 0 is never locked, and after purchase none are.
    	  imageView.setLocked(info.paid != 0 && !GoodsHelper.getInstance(mContext).isPurchasedStickers());
    	  imageLoader.DisplayImage(info.path, activity, imageView);
      }
      return imageView;
  }

  
}
