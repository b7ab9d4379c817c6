/*
 * Holds the sticker catalog as a singleton, grouped by integer type. The first
 * getInstance(Context) call that finds the map empty deserializes a stickertab from the
 * stickers.ser asset. When GoodsHelper reports an isolated build, paid stickers are then stripped
 * from each type. Lookups return 0, null or "N/A" for unknown types and names instead of throwing,
 * and the no-argument getInstance returns null until some Context has been set.
 */
package DataHelpers;

import LanreRa.stickerInfo;
import LanreRa.stickertab;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class StickersHelper {
    private stickertab stickerMap = new stickertab();

    private Context contex;

    private static class SingletonHolder
    {
        private static final StickersHelper instance = new StickersHelper();
    }

    public static StickersHelper getInstance(Context cont)
    {
        SingletonHolder.instance.setContext(cont);
        return SingletonHolder.instance;
    }

    public static StickersHelper getInstance()
    {
        // A set context is the only sign that setContext has run, so callers without a Context get
        // null before then.
        return  SingletonHolder.instance.contex!=null? SingletonHolder.instance:null;
    }

    public int getStickTypesCount()
    {
        return stickerMap.getStickersMap().size();
    }

    public int getStickersCount(int type)
    {
        // A type that is absent or mapped to null counts as having no stickers.
        return stickerMap.getStickersMap().containsKey(type) &&
               stickerMap.getStickersMap().get(type) != null ?
                stickerMap.getStickersMap().get(type).size() :
                0;
    }

    public stickerInfo getSticker(int type, int id)
    {
        return stickerMap.getStickersMap().containsKey(type) &&
                stickerMap.getStickersMap().get(type) != null ?
                stickerMap.getStickersMap().get(type).get(id) :
                null;
    }

    public String getTypeName(int type)
    {
        // Type 3, for example, looks up the string resource sticker_3_type.
        String resName = "sticker_"+String.valueOf(type)+"_type";
        int resID = contex.getResources().getIdentifier(resName, "string" , contex.getPackageName());
        String s = "N/A";

        // getIdentifier gives 0 for an unknown name and getString then throws, which leaves the
        // "N/A" default.
        try {
            s = contex.getResources().getString(resID);
        }
        catch (Exception e){}

        return s;
    }


    public void setContext(Context cont)
    {
        contex = cont;

        // The load is retried on each call while the map stays empty, so a failed read is
        // attempted again next time.
        if(stickerMap.getStickersMap().size()==0) {
            try {
                // Creation of the input stream...

                InputStream file = contex.getAssets().open("stickers.ser");

                // ...It's placed inside an input buffer
                InputStream buffer = new BufferedInputStream(file);

                // And it's placed inside an input to read the object
                ObjectInput input = new ObjectInputStream(buffer);

                try {
                    stickerMap = (stickertab) input.readObject();
                } finally {
                    // The stream is closed in any case
                    input.close();
                }

                // GoodsHelper.getInstance also runs GoodsHelper.setContext with this same context.
                if(GoodsHelper.getInstance(contex).isIsolated())
                {
                    // Types are reached by position 0..size-1, so this relies on the map's keys
                    // being those consecutive integers.
                    for(int i=0;i<stickerMap.getStickersMap().size();i++)
                    {
                        // Paid stickers are dropped; after each removal the scan starts over
                        int j=0;
                        while(j<stickerMap.getStickersMap().get(i).size())
                        {
                            // A nonzero paid value marks the sticker as paid.
                            if (stickerMap.getStickersMap().get(i).get(j).paid!=0)
                            {
                                stickerMap.getStickersMap().get(i).remove(j);
                                j=0;
                                continue;
                            }
                            j++;
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure is only printed, and stickerMap keeps whatever was assigned before
                // it.
                e.printStackTrace();
            }
        }
    }
}
