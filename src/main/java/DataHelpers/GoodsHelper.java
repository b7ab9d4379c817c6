/*
 * Tracks the app's purchasable goods and answers whether each good, the ad removal and the sticker
 * pack are owned. Ownership comes from two sources that the queries combine with OR. The first is
 * a per-good purchased flag, set from store results by setOwned and persisted as a boolean in
 * SettingsHolder. The second is a set of goods IDs that the server confirms through
 * setOwnedByServr. Every getInstance call passes through setContext, which rereads the pro flag
 * and the ads and sticker indices but builds the goods list only on the first call.
 */
package DataHelpers;

import BeldaRen.SkuDetails;

import android.content.Context;

import data.PPurchase;

import pritanor.GoodsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import photofram.es.R;

import tools.SettingsHolder;

public class GoodsHelper {
    /**
     * Read from a resource once, when the goods list is first built; StickersHelper reads it to
     * drop paid stickers.
     */
    private boolean isolated = false;

    private static class SingletonHolder
    {
        private static final GoodsHelper instance = new GoodsHelper();
    }

    public static GoodsHelper getInstance(Context cont)
    {
        SingletonHolder.instance.setContext(cont);

        return SingletonHolder.instance;
    }

    private ArrayList<GoodsInfo> goods = new ArrayList<GoodsInfo>();

    /**
     * Holds the goodsID values of goods the server reports as bought, kept apart from the flags so
     * clearServerInfo can drop them without touching store ownership.
     */
    private HashSet<Integer> purchOnServ = new HashSet<Integer>();


    private GoodsHelper()
    {
    }

    /**
     * Returns null for an index outside 0..size-1 instead of throwing.
     */
    public GoodsInfo getGoods(int num)
    {
        if(num>=0 && num<goods.size())
            return goods.get(num);
        else
            return null;
    }

    public ArrayList<GoodsInfo> getGoodsArray()
    {
        return goods;
    }

    public void setGoodsInfo(HashMap<String, SkuDetails> skus)
    {
        // A good whose goodsKey has no entry in skus keeps its current price, description and
        // name.
        for(GoodsInfo gi : goods)
        {
            SkuDetails det = skus.get(gi.goodsKey);
            if(det!=null)
            {
                gi.goodsPrice = det.getPrice();
                gi.goodsDesc = det.getDescription();
                gi.goodsName = det.getTitle();
            }
        }
    }

    /**
     * Starts from a clean slate so that a good missing from ids ends up not owned: every key in
     * goods_keys is saved as false and every flag is cleared, then each key of ids that equals a
     * goodsKey marks that good purchased and saves true. Only the keys of ids are used.
     */
    public void setOwned(HashMap<String, String> ids)
    {
        for (int i=0; i< GoodsInfo.goods_keys.length; i++)
        {
            SettingsHolder.getInstance(context).putBool(GoodsInfo.goods_keys[i], false);
        }

        for(GoodsInfo gi : goods)
        {
            gi.purchased = false;
        }
        for(String st : ids.keySet())
        {
            for(GoodsInfo gi : goods)
            {
                if(st.contentEquals(gi.goodsKey))
                {
                    gi.purchased = true;
                    SettingsHolder.getInstance(context).putBool(gi.goodsKey, true);
                }
            }
        }
    }

    public void setOwnedByServr(ArrayList<PPurchase> goods_array)
    {
        // Replaces the previous server set rather than merging into it.
        purchOnServ.clear();
        for(PPurchase purchase : goods_array)
        {
            for(GoodsInfo good : goods)
            {
                // A purchase names a good by myPhotoframesID while the set stores goodsID; the
                // first matching good ends the inner loop.
                if(purchase.good == good.myPhotoframesID)
                {
                    purchOnServ.add(good.goodsID);
                    break;
                }
            }
        }
    }

    public void clearServerInfo()
    {
        purchOnServ.clear();
    }

    public boolean isAdsRemoved()
    {
        // A negative ads_good_id means no ad-removal good is configured, so ads count as removed.
        // Otherwise the good's flag, the server set or the pro build removes them. Example:
        // ads_good_id -1 gives true before goods is read.
        return ads_good_id>=0?
                (goods.get(ads_good_id).purchased ||
                 purchOnServ.contains(ads_good_id) || isPro) :
                 true;
    }

    public boolean isPurchasedGood(int good)
    {
        // Unlike getGoods, an index outside the list throws IndexOutOfBoundsException.
        return (goods.get(good).purchased ||
                 purchOnServ.contains(good));
    }

    public boolean isGoodOnServer(int good)
    {
        return purchOnServ.contains(good);
    }

    private boolean isPro = false;

    private int ads_good_id = 0;
    private int sticker_good_id = 1;

    public boolean isPurchasedStickers()
    {
        // Follows the same rule as isAdsRemoved, except that the pro build does not count.
        return sticker_good_id>=0?
                (goods.get(sticker_good_id).purchased
                || purchOnServ.contains(sticker_good_id)) :
                true;

    }

    public boolean isIsolated() {
        return isolated;
    }

    private Context context;

    public void setContext(Context cont)
    {
        // The pro build is marked by app_type equal to -1.
        isPro = cont.getResources().getInteger(R.integer.app_type) == -1;

        ads_good_id = cont.getResources().getInteger(R.integer.ads_good_id);
        sticker_good_id = cont.getResources().getInteger(R.integer.stick_good_id);

        // Runs only while goods is empty, so context keeps the first Context passed and later
        // calls only refresh the three values above.
        if(goods.size()==0) {
            context = cont;
            int goodsCount = cont.getResources().getInteger(R.integer.goods_count);
            for (int i = 0; i < goodsCount; i++) {
                // Each good's key is the string resource goods_<i>_id, looked up by name, and its
                // stored boolean seeds the good's owned flag; for example, i = 2 reads goods_2_id.
                int intStrID = cont.getResources().getIdentifier("goods_" + String.valueOf(i) + "_id", "string", cont.getPackageName());
                boolean adsRem = SettingsHolder.getInstance(cont).getBool(cont.getResources().getString(intStrID), false);
                goods.add(new GoodsInfo(cont, i, adsRem));
            }
            isolated = cont.getResources().getInteger(R.integer.isolated) == 1;
        }

    }
}
