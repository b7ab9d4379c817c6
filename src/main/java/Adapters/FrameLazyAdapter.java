/*
 * Supplies square thumbnail cells for a grid of frames of one type, newest first. The constructor
 * sets the cell size from the screen and reads the frame count once, so getCount does not change
 * while this adapter lives. getView reuses the given OverlayImageView or builds one, looks up the
 * frame through FramesHelper in reverse order, sets its overlay flags and passes the thumbnail to
 * ImageLoader.
 */
package Adapters;

import DataHelpers.FramesHelper;

import LanreRa.frameInfo;

import UIwidgets.OverlayImageView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import tools.FileChecker;

public class FrameLazyAdapter  extends BaseAdapter  {
  public ImageLoader imageLoader;
  private Context mContext;
  private Activity activity;
  int nWhide = 100;
  int type = 1;
  int count = 0;
  int minNew = 0;
  int maxNew = 0;
  
  public FrameLazyAdapter(Context c, int _type) {
      mContext = c;
      
      activity = (Activity) mContext;
      imageLoader = new ImageLoader(activity.getApplicationContext());
      OverlayImageView.Init(mContext);
      type = _type;
      // The cell side is half the shorter screen side less 15 px, e.g. 1080x1920 gives 1080/2-15 =
      // 525, so two cells fit across the shorter side in either orientation.
      nWhide = Math.min(mContext.getResources().getDisplayMetrics().widthPixels,mContext.getResources().getDisplayMetrics().heightPixels);
      nWhide /=  2;
      nWhide -= 15;
      count = FramesHelper.getInstance(mContext).getFramesCount(type);
  }

  public int getCount() {
      return count;
  }

  public Object getItem(int position) {
      return null;
  }

  public long getItemId(int position) {
      // Every position reports the frame type as its id.
      return type;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
   
      OverlayImageView imageView;
      if (convertView == null) {
          imageView = new OverlayImageView(mContext, null);
          imageView.setLayoutParams(new AbsListView.LayoutParams(nWhide, nWhide));
          imageView.setPadding(10, 10, 10, 10);
      } else {
          imageView = (OverlayImageView) convertView;
      }
      // The index is mirrored so the last stored frame comes first: with count 5, position 0 reads
      // index 4 and position 4 reads index 0.
      frameInfo info = FramesHelper.getInstance(mContext).getFrame(type, count - position - 1);
      if(info != null)
      {
    	  imageView.setSize(nWhide);    	  
    	  // The checked flag is set when FileChecker.IsExist returns false for this frame.
    	  imageView.setCheckedFlag(!FileChecker.IsExist(info));
    	  imageView.setNewFlag(info.isnew);    		  
    	  imageView.setPaidFlag(false);
    	  imageLoader.DisplayImage(info.thumb, activity, imageView);
      }
      return imageView;
  }

  
}
