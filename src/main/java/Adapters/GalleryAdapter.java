/*
 * Feeds a grid of square cells showing the files that GalleryHelper lists, highest index first,
 * loading each image through ImageLoaderFS. The file count is read in the constructor and again
 * only when Refresh runs, so getCount shows added or removed files only after Refresh is called.
 * Cells are sized like the frame grid and all overlay flags are cleared.
 */
package Adapters;

import DataHelpers.GalleryHelper;

import UIwidgets.OverlayImageView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class GalleryAdapter  extends BaseAdapter  {
  public ImageLoaderFS imageLoader;
  private Context mContext;
  private Activity activity;
  int nWhide = 100;
  int count = 0;
  int minNew = 0;
  int maxNew = 0;
  
  public GalleryAdapter(Context c) {
      mContext = c;
      
      activity = (Activity) mContext;
      imageLoader = new ImageLoaderFS(activity.getApplicationContext());
      OverlayImageView.Init(mContext);
      // Cell side is half the shorter screen side less 15 px, e.g. 720x1280 gives 720/2-15 = 345.
      nWhide = Math.min(mContext.getResources().getDisplayMetrics().widthPixels,mContext.getResources().getDisplayMetrics().heightPixels);
      nWhide /=  2;
      nWhide -= 15;
      count = GalleryHelper.getInstance(mContext).getFilesCount();
  }
  public void Refresh()
  {
      count = GalleryHelper.getInstance(mContext).getFilesCount();
  }
  public int getCount() {
      return count;
  }

  public Object getItem(int position) {
      return null;
  }

  public long getItemId(int position) {
      return 0;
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
      // The index is mirrored: with count 3, position 0 reads file 2 and position 2 reads file 0.
      String path = GalleryHelper.getInstance(mContext).getFilePath(count - position - 1);
      
      if(path != null)
      {
    	  imageView.setSize(nWhide);    	  
    	  // Flags are reset on each bind because a reused view keeps whatever was set on it last.
    	  imageView.setCheckedFlag(false);
    	  imageView.setNewFlag(false);    		  
    	  imageView.setPaidFlag(false);
    	  imageLoader.DisplayImage(path, activity, imageView);
      }
      return imageView;
  }

  
}
