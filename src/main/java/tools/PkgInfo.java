/*
 * Catalog entry that PackageInfoHolder fills in steps: the constructor sets id, package name,
 * flags and store link, and the description load adds texts, icon path and resource id, and
 * install state.
 */
package tools;

public class PkgInfo {
	
	public String namespace;
	public int iconRes = 0;
	public String tName;
	public String aName;
	public String aDesc;
	public String altTitle;
	public String altDesc;
	public String path;
	/**
	 * If package is installed yet
	 */
	public boolean isInatalled = false;
	public String marketLink = "market://details?id=";
	public boolean isPaid = false;
	public boolean ads = false;
	public int id = 0;
	
	public PkgInfo(int _id, String name, boolean isP, boolean isAds) {
		this.id = _id;
		this.namespace = name;
		this.marketLink = marketLink + name;
		this.isPaid = isP;
		this.ads = isAds;
	}
}
