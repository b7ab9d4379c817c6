/*
 * Holds one app's package name, display texts, icon, install flag and paid/ads flags, with a store
 * link built from the package name.
 */
package tools;

public class PackageInfo {
	public String namespace;
	public int iconRes = 0;
	public String tName;
	public String aName;
	public String aDesc;
	public String path;
	/**
	 * If package is installed yet
	 */
	public boolean isInatalled = false;
	public String marketLink = "market://details?id=";
	public boolean isPaid = false;
	public boolean ads = false;
	public int id = 0;
	
	public PackageInfo(int _id, String name, boolean isP, boolean isAds) {
		this.id = _id;
		this.namespace = name;
		this.marketLink = marketLink + name;
		this.isPaid = isP;
		this.ads = isAds;
	}
}
