/*
 * Holds one shared list of typefaces: the five built-in Android ones, followed by fonts bundled in
 * the assets folder. The list is filled on the first getInstance call and kept afterwards, and
 * later calls only replace the stored context. Callers pick a font by its position in the list.
 */
package DataHelpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;

public class FontHelper
{
    private Context contex;
    private ArrayList<Typeface> fonts = new ArrayList<Typeface>();

    private static class SingletonHolder {

        private final static FontHelper instance = new FontHelper();
    }

    public static FontHelper getInstance(Context cont)
    {
        SingletonHolder.instance.setContext(cont);
        return SingletonHolder.instance;
    }

    private FontHelper()
    {
    }

    public int getFontsCount()
    {
        return fonts.size();
    }

    /**
     * Only indices 1 to size - 1 return a typeface; any other n gives null, so callers must handle
     * a null result.
     */
    public Typeface getFont(int n)
    {
        Typeface res;
        if (n > 0 && n < fonts.size()) res = fonts.get(n);
        else res = null;
        return res;
    }

    /**
     * Returns the field itself, so a caller that changes the list changes it for every user of the
     * helper.
     */
    public ArrayList<Typeface> getFonts()
    {
        return fonts;
    }

    public void setContext(Context cont)
    {
        contex = cont;
        // Loaded once. The order of these adds fixes each font's index, with the built-ins at 0 to
        // 4, so reordering them changes which font an index selects.
        if (fonts.size() == 0)
        {
            /* default */
            fonts.add(Typeface.DEFAULT);
            fonts.add(Typeface.DEFAULT_BOLD);
            fonts.add(Typeface.MONOSPACE);
            fonts.add(Typeface.SANS_SERIF);
            fonts.add(Typeface.SERIF);
            // font24.ttf comes before font1.ttf, so asset file numbers do not match list indices:
            // font24.ttf is index 5 and font1.ttf is index 6.
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font24.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font1.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font2.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font3.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font4.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font5.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font6.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font7.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font8.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font9.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font10.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font11.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font12.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font13.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font14.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font15.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font16.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font17.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font18.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font19.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font20.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font21.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font22.ttf"));
            fonts.add(Typeface.createFromAsset(contex.getAssets(), "fonts/font23.ttf"));
        }
    }
}
