/*
 * Serves inline images for HTML text: a source such as "smile12" is loaded from the asset
 * smiles/12.png and given fixed 40 by 40 bounds. Any failure to parse, open or decode the source
 * is logged, and null is returned.
 */
package tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import java.io.InputStream;

public class ImageGetter implements Html.ImageGetter
{

	private Context context;
	private static final String TAG = "ImageGetter";

    public ImageGetter(Context context)
    {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String url)
    {
        Drawable drawable = null;

        try
        {
            // Drops the first five characters; parseInt then normalises the rest, so "smile007"
            // opens smiles/7.png, and a non-numeric tail throws into the catch.
            String num = url.substring(5);
            int va = Integer.parseInt(num);
            InputStream is = context.getAssets().open("smiles/"+String.valueOf(va)+".png");
            drawable = Drawable.createFromStream(is, null);
            is.close();
            // The bounds are fixed in pixels whatever the asset's own size.
            drawable.setBounds(0,0,40,40);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Download: " + url + " error!" , e);
            drawable = null;
        }
        return drawable;
    }

}
