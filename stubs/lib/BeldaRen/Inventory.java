// Stand-in for the in-app billing v3 sample's Inventory: the purchases owned (none unless a
// test made the billing stand-in answer paid) and no SKU details.
package BeldaRen;

import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchaseMap;

	Inventory(Map<String, Purchase> purchases) {
		mPurchaseMap = purchases;
	}

	/** The stand-in has no store catalogue, so there are no details (callers keep their own). */
	public SkuDetails getSkuDetails(String sku) {
		return null;
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
