// Stand-in for the in-app billing v3 sample's SkuDetails: a product's price, title and
// description. The billing stand-in has no store catalogue and hands none out.
package BeldaRen;

public class SkuDetails {
	private String mPrice;
	private String mTitle;
	private String mDescription;

	public String getPrice() {
		return mPrice;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
