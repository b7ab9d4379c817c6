// Stand-in for the in-app billing v3 sample's Purchase: the SKU and order id of a purchase.
package BeldaRen;

public class Purchase {
	private final String mSku;
	private final String mOrderId;

	Purchase(String sku, String orderId) {
		mSku = sku;
		mOrderId = orderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}
}
