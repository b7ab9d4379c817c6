/*
 * Process-wide catalog of fourteen bokeh images, each with one full-size path and one thumbnail
 * path. getInstance rebinds the context on every call and fills the list on the first call.
 * getThumb and getBokeh then load an entry by index on a background AsyncTask through
 * DrawableManager.LoadFromResThread and pass the bitmap to a callback. Indices outside
 * 0..getCount()-1 are ignored, and no callback is made.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import interfaces.IEffectCallBack;

import java.util.ArrayList;

public class BokehHelper {

    public class BokehInfo {
        public int bokehID;
        public String path;
        public String thumbPath;
        /**
         * Example: ID 3 gives bokeh/3.jpg and thumbnail bokeh/t/3.jpg.
         */
        public BokehInfo(int ID) {
            bokehID = ID;
            path = "bokeh/"+String.valueOf(ID)+".jpg";
            thumbPath = "bokeh/t/"+String.valueOf(ID)+".jpg";
        }
    }

    private ArrayList<BokehInfo> bokehArray = new ArrayList<BokehInfo>();

    private Context contex;

    /**
     * The instance is created when this holder class first loads, which is on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final BokehHelper instance = new BokehHelper();
    }

    private BokehHelper() {

    }

    /**
     * Every call replaces the stored context, so later loads use the context of the most recent
     * caller.
     */
    public static BokehHelper getInstance( Context cont ) {
        SingletonHolder.instance.setContext(cont);
        return SingletonHolder.instance;
    }

    public int getCount()
    {
        return  bokehArray.size();
    }

    public void setContext(Context cont)
    {
        contex=cont;

        // Filled only while empty, so repeated calls add no duplicates; IDs 0 to 13 match their
        // list indices.
        if(bokehArray.size()==0) {
            bokehArray.add(new BokehInfo(0));
            bokehArray.add(new BokehInfo(1));
            bokehArray.add(new BokehInfo(2));
            bokehArray.add(new BokehInfo(3));
            bokehArray.add(new BokehInfo(4));
            bokehArray.add(new BokehInfo(5));
            bokehArray.add(new BokehInfo(6));
            bokehArray.add(new BokehInfo(7));
            bokehArray.add(new BokehInfo(8));
            bokehArray.add(new BokehInfo(9));
            bokehArray.add(new BokehInfo(10));
            bokehArray.add(new BokehInfo(11));
            bokehArray.add(new BokehInfo(12));
            bokehArray.add(new BokehInfo(13));
        }
    }

    public void getThumb(final Button btn, int e, final int size)
    {
        if(e >=0 && e < bokehArray.size())
        {
            BokehInfo curBo = bokehArray.get(e);

            AsyncTask<String,Integer,Bitmap> worker=new DrawableManager.LoadFromResThread(contex, null,  curBo.thumbPath, new IEffectCallBack() {
              @Override
              public void onApply(Bitmap bmp)
              {
                  // Crops a square whose side equals the bitmap's height from the left edge and
                  // scales it to size pixels. Example: a 300x200 thumbnail with size 100 gives
                  // scale 0.5 and a 100x100 icon. The thumbnail must be at least as wide as it is
                  // tall.
                  float scale = (float) size / bmp.getHeight();

                  Matrix matrix = new Matrix();
                  matrix.postScale(scale, scale);

                  Bitmap tmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getHeight(), bmp.getHeight(), matrix, false);
                  // The source is recycled once the scaled copy exists, unless createBitmap handed
                  // back the source itself (a square thumbnail already of that size); the button
                  // gets the copy as its top drawable, then slides up 100 px into view over 200 ms.
                  if (tmp != bmp) bmp.recycle();
                  btn.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(contex.getResources(),tmp), null, null) ;
                  btn.setVisibility(View.VISIBLE);
                  Animation animation = new TranslateAnimation(0, 0 , 100, 0) ;
                  animation.setDuration(200);
                  animation.setFillAfter(true);
                  btn.setAnimation(animation);

              }
          });

          // From API 11, tasks run on the shared thread pool so that several thumbnails load in
          // parallel; older releases use plain execute.
          if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
              worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
          } else {
              worker.execute("");
          }
        }
    }

    public void getBokeh(ProgressBar p, int e, final IEffectCallBack cb)
    {
        if(e >=0 && e < bokehArray.size()) {
            BokehInfo curBo = bokehArray.get(e);

            // p is given to the loader for progress display, and the finished bitmap goes straight
            // to cb.
            AsyncTask<String, Integer, Bitmap> worker = new DrawableManager.LoadFromResThread(contex, p, curBo.path, new IEffectCallBack() {
                @Override
                public void onApply(Bitmap bmp) {
                    cb.onApply(bmp);

                }
            });
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                worker.execute("");
            }

        }

    }

    private int getGoodsImgRes(int id)
    {
        // Looks up a drawable by its built name; getIdentifier returns 0 when no such resource
        // exists.
        String goodsname="goods_"+String.valueOf(id)+"_img";
        return  contex.getResources().getIdentifier(goodsname, "drawable", contex.getPackageName());
    }

    private String getGoodsName(int id)
    {
        String goodsname="goods_"+String.valueOf(id)+"_name";
        int resID = contex.getResources().getIdentifier(goodsname, "string", contex.getPackageName());

        // If the name does not resolve, getString throws and the N/A default is kept.
        String s="N/A";

        try {
            s = contex.getResources().getString(resID);
        } catch (Exception e ){}
        return  s;
    }

    private String getGoodsDesc(int id)
    {
        String goodsdesc="goods_"+String.valueOf(id)+"_desc";
        int resID = contex.getResources().getIdentifier(goodsdesc, "string", contex.getPackageName());
        String s="N/A";
        try {
            s = contex.getResources().getString(resID);
        } catch (Exception e ){}
        return  s;
    }


}
