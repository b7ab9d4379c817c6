/*
 * Fills a LinearLayout with a strip of tappable picture thumbnails built from best-picture request
 * results. FillFilm must run first, because it stores the context, the target layout and the
 * completion callback that onRequestOk later reads. Refresh sends the request with this object as
 * its callback. When results arrive, the first batch after a reset rebuilds the strip, and later
 * batches prepend only pictures whose ids are not yet in shownIds. Tapping a thumbnail or the
 * trailing arrow opens the picture stored in that view's tag.
 */
package core;

import Requests.RequestBestPic;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;

import data.ErrorResponse;
import data.PhotonArray;
import data.RequestParam;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import java.util.ArrayList;
import java.util.HashSet;

import photofram.es.core.R;

public class UIHelper implements IRequestCallback {

    public static UIHelper getInstance() {
        return SingletonHolder.instance;
    }
    private UIHelper() {}

    private LinearLayout linearis;

    /**
     * Static and shared across calls, this set records which picture ids are on screen. An empty
     * set tells onRequestOk to rebuild the strip from scratch, and both clear(true) and Clear
     * reset it.
     */
    private static HashSet<Integer> shownIds= new HashSet<Integer>();

    public void clear(boolean clr){
        if(clr==true)
            shownIds.clear();
    }
    private Context contex;
    private ICommandDoneCallback fillCallBack;

    public void FillFilm(Context context, LinearLayout frame,ICommandDoneCallback callback){

        contex=context;
        linearis=frame;
        this.fillCallBack=callback;
    };

    /**
     * The request filters by Core.IMAGE_TYPE only when the preferences ask to show the same type;
     * otherwise Init receives null instead of a parameter list.
     */
    public void Refresh(){

        ArrayList<RequestParam> prm = new ArrayList<RequestParam>();
        prm.add(new RequestParam("type", Core.IMAGE_TYPE));
        RequestBestPic requestPic= new RequestBestPic();
        requestPic.addOnOkCallback(this);
        requestPic.addOnNewCallback(this);
        if(Core.getInstance().getPreferences().getShowOnlySame())
            requestPic.Init(prm);
        else
            requestPic.Init(null);
        requestPic.start();
    }
    public void Clear(){
        shownIds.clear();
    }

    /**
     * Every view given this listener carries a UPicture tag, which the listener casts and passes
     * to Core.openViewPic.
     */
    View.OnClickListener  frameTapListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Core.getInstance().openViewPic((UPicture)view.getTag());
        }
    };


    @Override
    public void onRequestOk(BaseRequestData data) {
        switch (data.requestType){
            // Only best-picture results (REQUEST_STAR_PIC) are handled; other types are ignored.
            case  Core.REQUEST_STAR_PIC:{
                PhotonArray<UPicture> pics=(PhotonArray<UPicture>) data;
                if (pics.array.size() > 0 ) {
                    ImageView iv = new ImageView(contex);
                    // Converts 100 dp and 2 dp to pixels for the current screen; at a density of
                    // 2.0 these become 200 and 4 pixels.
                    final int dp100 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, contex.getResources().getDisplayMetrics());
                    final int dp2=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, contex.getResources().getDisplayMetrics());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp100,dp100);
                    LinearLayout.LayoutParams params2;
                    // Spacers are thin along the strip and full size across it: a horizontal strip
                    // gets spacers 2dp wide by 100dp tall, and a vertical strip the reverse.
                    if(linearis.getOrientation()== LinearLayout.HORIZONTAL )
                        params2= new LinearLayout.LayoutParams(dp2,dp100);
                    else
                        params2= new LinearLayout.LayoutParams(dp100,dp2);


                    // On the first batch after a reset, the old children are removed and an arrow
                    // pointing along the strip is added, tagged with the last picture in the
                    // batch.
                    if(shownIds.size()==0) {
                        linearis.removeAllViews();
                        iv.setLayoutParams(params);
                        iv.setBackgroundColor(0x88000000);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if(linearis.getOrientation()== LinearLayout.HORIZONTAL )
                            iv.setImageResource(R.drawable.aright);
                        else
                            iv.setImageResource(R.drawable.adown);
                        iv.setTag(pics.array.get(pics.array.size()-1));
                        iv.setOnClickListener(frameTapListner);
                        linearis.addView(iv);
                        // Each picture adds a spacer, its thumbnail and another spacer, all
                        // inserted before the arrow at childCount-1. The arrow therefore stays
                        // last, pictures keep their array order, and neighbouring pictures end up
                        // two spacers apart.
                        for (int i = 0; i < pics.array.size(); i++) {
                            ImageView iv1 = new NetworkImageView(contex);
                            iv1.setLayoutParams(params2);
                            linearis.addView(iv1, linearis.getChildCount() - 1);
                            NetworkImageView niv = new NetworkImageView(contex);
                            niv.setLayoutParams(params);
                            niv.setBackgroundColor(0x88000000);
                            niv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            niv.setImageUrl(pics.array.get(i).thumb, Core.getImageLoader());
                            niv.setTag(pics.array.get(i));
                            niv.setOnClickListener(frameTapListner);
                            linearis.addView(niv, linearis.getChildCount() - 1);
                            shownIds.add((int) pics.array.get(i).id);
                            iv=new NetworkImageView(contex);
                            iv.setLayoutParams(params2);
                            linearis.addView(iv, linearis.getChildCount() - 1);
                        }
                    }
                    else{
                        // Later batches add only unseen ids. Each piece goes to index 0, so a
                        // picture appears as spacer, thumbnail, spacer ahead of everything already
                        // shown, and later items in the batch land ahead of earlier ones.
                        for (int i = 0; i < pics.array.size(); i++) {
                            if(shownIds.contains((int)pics.array.get(i).id)== false) {
                                ImageView iv1 = new NetworkImageView(contex);
                                iv1.setLayoutParams(params2);
                                linearis.addView(iv1, 0);
                                NetworkImageView niv = new NetworkImageView(contex);
                                niv.setLayoutParams(params);
                                niv.setBackgroundColor(0x88000000);
                                niv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                niv.setImageUrl(pics.array.get(i).thumb, Core.getImageLoader());
                                niv.setTag(pics.array.get(i));
                                niv.setOnClickListener(frameTapListner);
                                linearis.addView(niv, 0);
                                shownIds.add((int) pics.array.get(i).id);
                                ImageView iv2 = new NetworkImageView(contex);
                                iv2.setLayoutParams(params2);
                                linearis.addView(iv2, 0);
                            }
                        }
                    }
                    // The callback runs for any non-empty batch, even when every picture in it was
                    // already shown; an empty batch skips it.
                    fillCallBack.onCommandDone();
                }
            }break;
        }
    }

    /**
     * A failed request leaves the strip unchanged and never calls the fill callback.
     */
    @Override
    public void onRequestFail(ErrorResponse badAnsw) {

    }

    @Override
    public void onNewItems(BaseRequestData data) {

    }

    private static class SingletonHolder {
        private static final UIHelper instance = new UIHelper();
    }
}
