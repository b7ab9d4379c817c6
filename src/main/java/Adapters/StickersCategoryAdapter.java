/*
 * Builds the rows of a list of sticker categories and keeps each row alive for later scrolls. A
 * row shows a category name and image, then a horizontal strip with up to six free sticker
 * previews, a plus tile and three blank tiles. Rows are built once per position and cached. A tap
 * on a tile sends its type/frame container to the favourite callback, and a tap elsewhere on the
 * row sends the position to the row callback. clear() frees the preview bitmaps and empties every
 * strip, and restore() refills the strips from the recorded (category, sticker index) pairs, so
 * restore must follow clear or a strip gets a second set of tiles.
 */
package Adapters;

import DataHelpers.StickersHelper;

import LanreRa.stickerInfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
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

public class StickersCategoryAdapter extends ArrayAdapter implements View.OnClickListener
{

    private LayoutInflater my_Inflater;
    private Context cont;
    private ImageLoader imageLoader = null;
    /**
     * Maps every preview tile that shows a loaded sticker to that sticker's path; clear() walks it
     * to recycle the bitmaps. Plus and blank tiles are never added.
     */
    private HashMap<ImageView, String> views = new HashMap<>();
    /**
     * For each row strip, holds the (category, sticker index) of each tile in display order, with
     * index -1 for the plus tile; restore() uses it to rebuild a strip after clear().
     */
    private HashMap<LinearLayout, ArrayList<Pair<Integer, Integer>>> previews = new HashMap<>();
    /**
     * Holds finished rows by position; once a row is here getView returns it instead of building a
     * new one, so a row keeps its tiles between scrolls.
     */
    private SparseArray<View> cache = new SparseArray<>();
    private ITouchCallBack callback;
    private ITouchObjCallBack favCallBack;
    /**
     * One 55dp square with 1dp side margins, shared by every tile this adapter creates.
     */
    private LinearLayout.LayoutParams params;
    boolean bCleared = false;

    public StickersCategoryAdapter(Context context, int textViewResourceId, ArrayList<GoodsInfo> items,
                                   ITouchCallBack callback, ITouchObjCallBack favCallBack)
    {
        super(context, textViewResourceId, items);
        my_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cont = context;
        this.callback = callback;
        this.favCallBack = favCallBack;

        // Converts dp to pixels for the current screen and truncates: at density 2.0, 55dp gives
        // 110 px and 1dp gives 2 px.
        int dp55 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, cont.getResources().getDisplayMetrics());
        int dp1 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, cont.getResources().getDisplayMetrics());

        params = new LinearLayout.LayoutParams(dp55, dp55);
        params.rightMargin = dp1;
        params.leftMargin = dp1;

        imageLoader = new ImageLoader(cont);
    }

    @Override
    public int getCount()
    {
        // The row count comes from the sticker catalogue, not from the items list passed to the
        // superclass.
        return StickersHelper.getInstance(cont).getStickTypesCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View rowView = my_Inflater.inflate(R.layout.sticker_category, null);

        // A cached row is returned as it is; convertView is not reused, so each position keeps its
        // own row and strip.
        if (cache.indexOfKey(position) >= 0)
        {
            rowView = cache.get(position);
        }
        else
        {
            TextView catName = (TextView) rowView.findViewById(R.id.cat_name);
            catName.setText((StickersHelper.getInstance(cont).getTypeName(position)));
            // The category image is looked up by resource name, so position 3 uses drawable
            // stckr_cat_3_img; getIdentifier returns 0 when no such drawable exists.
            String goodsname = "stckr_cat_"+String.valueOf(position)+ "_img";
            ImageView catImg = (ImageView)rowView.findViewById(R.id.cat_img);
            catImg.setImageResource(cont.getResources().getIdentifier(goodsname, "drawable",
                    cont.getPackageName()));

            ArrayList<Pair<Integer, Integer>> prevs = new ArrayList<Pair<Integer, Integer>>();

            // take the last six free stickers of this category as previews
            int fCount = 0;
            // Walks backwards from the last sticker of the category. The loop ends after six free
            // stickers are found, or at the first sticker when the category has fewer.
            int i = StickersHelper.getInstance(cont).getStickersCount(position)-1;
            // Example: for a category of 10 stickers where indices 9 and 8 are paid, the loop adds
            // tiles for 7, 6, 5, 4, 3 and 2 in that order, then stops with i at 1.
            for (; fCount < 6 && i >= 0; --i)
            {
                stickerInfo inf = StickersHelper.getInstance(cont).getSticker(position, i);
                if (inf.paid == 0)
                {
                    ImageView iv = new ImageView(cont);
                    iv.setLayoutParams(params);
                    iv.setBackgroundColor(0x88000000);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setOnClickListener(this);

                    // ImageLoader fills the tile from the sticker path; the cast means the adapter
                    // must be built with an Activity context.
                    imageLoader.DisplayImage(inf.path, (Activity) cont, iv);
                    // The tag is what onClick hands to the favourite callback: the category as
                    // type and the sticker index as frame.
                    CVarContainer container = new CVarContainer();
                    container.push("type", position);
                    container.push("frame", i);
                    iv.setTag(container);
                    // Recorded in the same order as the tiles, so restore() recreates the strip in
                    // the same order.
                    prevs.add(new Pair<Integer, Integer>(position, i));
                    ((LinearLayout) rowView.findViewById(R.id.linearis_frames)).addView(iv);
                    // Registered so clear() can later recycle this tile's bitmap.
                    views.put(iv, inf.path);
                    ++fCount;
                }
            }

            ImageView iv = new ImageView(cont);
            iv.setLayoutParams(params);
            iv.setBackgroundColor(0x88000000);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageResource(R.drawable.plus);
            iv.setOnClickListener(this);

            // This local shadows the context field, which is why the blank tiles below use
            // this.cont to build their views.
            CVarContainer cont = new CVarContainer();
            cont.push("type", position);
            // Frame -1 marks the plus tile, so the callback gets the category with no sticker
            // selected.
            cont.push("frame", -1);
            iv.setTag(cont);
            prevs.add(new Pair<Integer, Integer>(position, -1));
            ((LinearLayout) rowView.findViewById(R.id.linearis_frames)).addView(iv);

            previews.put(((LinearLayout) rowView.findViewById(R.id.linearis_frames)),prevs);

            // Three blank tiles follow the plus tile. They share the plus tile's container, so
            // tapping one reports the same type and frame -1.
            for (fCount = 0; fCount < 3; ++fCount)
            {
                iv = new ImageView(this.cont);
                iv.setLayoutParams(params);
                iv.setBackgroundColor(0x88000000);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setOnClickListener(this);
                iv.setTag(cont);
                ((LinearLayout) rowView.findViewById(R.id.linearis_frames)).addView(iv);
            }

            // The position tag is read back by the row click handler below.
            rowView.setTag(position);

            rowView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    callback.onTouch((int)v.getTag());
                }
            });

            // Stored only once the row is complete, so a cached row has its full strip until
            // clear() empties it.
            cache.put(position, rowView);
        }
        return rowView;
    }

    @Override
    public void onClick(View v)
    {
        // Each tile's tag is a CVarContainer holding type and frame, set in getView or restore().
        CVarContainer cont = (CVarContainer)v.getTag();
        favCallBack.onTouch(cont);
    }

    public void restore()
    {
        // Rebuilds each strip that clear() emptied. previews survives clear(), so the same
        // categories and indices come back, and their paths are looked up again from the sticker
        // catalogue.
        Iterator it2 = previews.entrySet().iterator();
        while (it2.hasNext())
        {
            Map.Entry pairs = (Map.Entry<LinearLayout, ArrayList<Pair<Integer, Integer>>>) it2.next();
            LinearLayout lay = (LinearLayout)pairs.getKey();
            ArrayList<Pair<Integer, Integer>> prevs = (ArrayList<Pair<Integer, Integer>>)pairs.getValue();
            // Ends as the category of the strip's last pair. All pairs of one strip share one
            // category, and each list holds at least the plus tile, so type does not stay -1.
            int type = -1;
            for (int i = 0; i < prevs.size(); ++i)
            {
                ImageView iv = new ImageView(this.cont);
                iv.setLayoutParams(params);
                iv.setBackgroundColor(0x88000000);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setOnClickListener(this);

                // Index -1 is the plus tile: it gets the plus drawable instead of a sticker image
                // and stays out of the views map.
                if (prevs.get(i).second != -1)
                {
                    stickerInfo inf = StickersHelper.getInstance(cont).getSticker(prevs.get(i).first, prevs.get(i).second);
                    imageLoader.DisplayImage(inf.path, (Activity) cont, iv);
                    views.put(iv, inf.path);
                }
                else iv.setImageResource(R.drawable.plus);

                CVarContainer container = new CVarContainer();
                container.push("type", prevs.get(i).first);
                container.push("frame", prevs.get(i).second);
                iv.setTag(container);
                type = prevs.get(i).first;
                lay.addView(iv);
            }

            // Unlike getView, each blank tile here gets its own container, with the same content:
            // the strip's category and frame -1.
            for (int i = 0; i < 3; ++i)
            {
                ImageView iv = new ImageView(this.cont);
                iv.setLayoutParams(params);
                iv.setBackgroundColor(0x88000000);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setOnClickListener(this);
                CVarContainer container = new CVarContainer();
                container.push("type", type);
                container.push("frame", -1);
                iv.setTag(container);
                lay.addView(iv);
            }
        }
    }

    public void clear()
    {
        // Only tiles that hold a BitmapDrawable are handled; the bitmap is recycled and the
        // drawable then detached from the tile.
        Iterator it = views.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry pairs = (Map.Entry<ImageView, String>) it.next();
            ImageView tIV = (ImageView)pairs.getKey();
            Drawable dr = tIV.getDrawable();
            if (dr instanceof BitmapDrawable)
            {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) dr;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
                tIV.setImageDrawable(null);
            }
        }
        // Emptied so restore() can register the tiles it creates without old entries.
        views.clear();

        // previews is kept. Only the strips' child views are removed, which leaves cached rows
        // with empty strips until restore() runs.
        Iterator it2 = previews.entrySet().iterator();
        while (it2.hasNext())
        {
            Map.Entry pairs = (Map.Entry<LinearLayout, ArrayList<Pair<Integer, Integer>>>) it2.next();
            LinearLayout lay = (LinearLayout)pairs.getKey();
            lay.removeAllViews();
        }
    }
}
