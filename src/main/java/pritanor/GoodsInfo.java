/*
 * Describes one purchasable item by its index: the constructor looks up its key, numeric id, name,
 * description and icon from resources whose names are built from that index. The key and id tables
 * are static. The first instance fills them and every later instance reuses them, so the full
 * resource set must exist when the first object is created.
 */
package pritanor;

import android.content.Context;

import photofram.es.R;

public class GoodsInfo
{
	public static Integer myPhotoframesIDs[] = null;
	public static String goods_keys[] = null;
	public static boolean isInited = false;
	public int goodsID;
	int goodsCount = 0;
	public boolean purchased = false;
	public String goodsPrice = "";
	public int iconRes;
	public String goodsKey;
	public int myPhotoframesID;
	public String goodsDesc;
	public String goodsName;
	private Context contex;
	public GoodsInfo(Context cont, int goodsid, boolean purchessed)
	{
		// Resource tables are read once and shared by all instances
		if (!isInited)
		{
		// Only the instance that fills the tables sets goodsCount. Resources for each index from 0
		// to this count minus one must exist, or the lookups below throw.
		goodsCount = cont.getResources().getInteger(R.integer.goods_count);
		myPhotoframesIDs = new Integer[goodsCount];
		goods_keys = new String [goodsCount];
		for (int i  = 0;i < goodsCount; i++)
		{
			// For index 2 the names looked up are good_2_id (integer) and goods_2_id (string).
			int intResID = cont.getResources().getIdentifier("good_"+String.valueOf(i)+"_id", "integer", cont.getPackageName());
			int intStrID = cont.getResources().getIdentifier("goods_"+String.valueOf(i)+"_id", "string", cont.getPackageName());
			goods_keys[i] = cont.getResources().getString(intStrID);
			myPhotoframesIDs[i] = cont.getResources().getInteger(intResID);
		}
		isInited = true;
		}
		contex = cont;
		goodsID = goodsid;
		purchased = purchessed;
		// goodsid must lie in 0 to goods_count minus one, or these array reads throw.
		myPhotoframesID = myPhotoframesIDs[goodsid];
		goodsKey = goods_keys[goodsid];
		goodsName = getGoodsName(goodsid);
		goodsDesc = getGoodsDesc(goodsid);
		iconRes = getGoodsImgRes(goodsid);
	}
	private int getGoodsImgRes(int id)
	{
		String goodsname = "goods_"+String.valueOf(id)+"_img";
		// getIdentifier returns 0 when no drawable has this name, so iconRes is 0 for an item
		// without an image.
		return contex.getResources().getIdentifier(goodsname, "drawable", contex.getPackageName());
	}
	
	private String getGoodsName(int id)
	{
		String goodsname = "goods_"+String.valueOf(id)+"_name";
	int resID = contex.getResources().getIdentifier(goodsname, "string", contex.getPackageName());
	// Stays N/A when no such string exists: getIdentifier then gives 0, getString throws, and the
	// empty catch swallows it.
	String s = "N/A";
	try
	{
		s = contex.getResources().getString(resID);
	}
	catch (Exception e)
	{
		
	}
	return s;
	}
	
	private String getGoodsDesc(int id)
	{
		String goodsdesc = "goods_"+String.valueOf(id)+"_desc";
		int resID = contex.getResources().getIdentifier(goodsdesc, "string", contex.getPackageName());
		String s = "N/A";
		try
		{
			s = contex.getResources().getString(resID);
		}
		catch (Exception e)
		{
			
		}
		return s;
	}
	
}
