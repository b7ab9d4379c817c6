/*
 * Keeps a process-wide catalog of apps by id and a filtered list of ads to show, both parsed from
 * XML. The first getInstance loads bundled raw XML with no ads list, then starts a background task
 * that downloads the apps, descriptions and ads files and reloads them on the UI thread. Each load
 * rebuilds the containers and sends a copy of the ad list to every live subscriber; subscribers
 * added after a server load get it at once. Install state comes from matching package names
 * against launcher activities.
 */
package tools;

import DataHelpers.ContentHelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import interfaces.IAdReceiverCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import photofram.es.R;

public class PackageInfoHolder {
	
	/**
	 * Paths are appended to the server address from ContentHelper.
	 */
	public static final String appsListPath = "tools/apps.xml";
	public static final String adsListPath = "tools/ads.xml";
	public static final int PKG_PHES_HD = 99;
	/**
	 * getAppsToAd offers only apps with an id below this value when the preferred app is
	 * installed.
	 */
	public static final int PKG_PHES_PRO = 90;
	
	/**
	 * Set only by a load of downloaded data; gates the immediate delivery in addAdvCallback.
	 */
	private boolean isUpdated = false;
	/**
	 * Null until the first getInstance; methods that read resources need that call first.
	 */
	private Context contex;
	
	/**
	 * Container for callbacks of notification-receivers
	 */
	public Map<Integer, WeakReference<IAdReceiverCallback>> adCallBacks = Collections.synchronizedMap(new HashMap<Integer, WeakReference<IAdReceiverCallback>>());
	/**
	 * Subscribers keyed by hashCode and held weakly, so the holder does not keep them alive.
	 */
	public Map<Integer, PkgInfo> appsContainer = Collections.synchronizedMap(new HashMap<Integer, PkgInfo>());
	/**
	 * Ads that passed the filter in loadAppsInfo.
	 */
	public List<AdvInfo> advContainer = Collections.synchronizedList(new ArrayList<AdvInfo>());
	/**
	 * Id of the app read from the "pref" attribute of the apps list.
	 */
	public int preferedAdId = 0;
	
	private PackageInfoHolder()
	{}
	
	public void addAdvCallback(IAdReceiverCallback cb)
	{
		if (isUpdated)
		{
			ArrayList<AdvInfo> arrToret = new ArrayList<AdvInfo>();
			// Copies under the list's lock so the callback gets a snapshot that later loads do not
			// change.
			synchronized (advContainer) {
				for (AdvInfo advInfo : advContainer) {
					arrToret.add(advInfo);
				}
			}
			cb.onAdInfoReceived(arrToret);
		}
		// A second callback with the same hashCode is not added.
		if (!adCallBacks.containsKey(cb.hashCode())) adCallBacks.put(cb.hashCode(), new WeakReference<IAdReceiverCallback>(cb));
	}
	
	public void remAdvCallback(IAdReceiverCallback cb)
	{
		if (adCallBacks.containsKey(cb.hashCode())) adCallBacks.remove(cb.hashCode());
	}
	
	/**
	 * Initialising from strings, and notify subscribers about new data
	 * @param appsList xml with all apps info
	 * @param appsDescList xml with apps description (localized)
	 * @param adsList xml with ads info 
	 * @param local flag for local xml, which isn't set as <b>updated info</b>
	 */
	private void loadAppsInfo(String appsList, String appsDescList, String adsList, boolean local)
	{
		int i = 0, id = 0;
		String name = "";
		int for_paid = 0, for_ad = 0, host = 0, adv = 0, lang = 0, v = 0;
		boolean isPaid = false, isAds = false;
		Element entry;
		
		Document doc = XMLHelper.getDomElement(appsList);
		// The list is taken only with its descriptions, else the apps it rebuilds would lack them.
		if (doc != null && XMLHelper.getDomElement(appsDescList) != null)
		{
			NodeList nl = doc.getElementsByTagName("apps");
			Element appps = (Element)nl.item(0);
			// A missing "pref" attribute makes parseInt throw NumberFormatException.
			preferedAdId = Integer.parseInt(appps.getAttribute("pref"));
			NodeList nlApp = appps.getElementsByTagName("app");
			
			synchronized (appsContainer) {
				// Clearing and refilling under the map's lock keeps code that locks it from seeing
				// a half-built catalog.
				appsContainer.clear();
				for (i = 0; i < nlApp.getLength(); i++) {
					entry = (Element) nlApp.item(i);
					id = Integer.parseInt(entry.getAttribute("id"));
					name = entry.getAttribute("name");
					
					for_paid = Integer.parseInt(entry.getAttribute("paid"));
					isPaid = (1 == for_paid ? true : false);
					
					for_ad = Integer.parseInt(entry.getAttribute("ads"));
					isAds = (1 == for_ad ? true : false);
					appsContainer.put(id, new PkgInfo(id, name, isPaid, isAds));
				}
			}
		}
		
		//now we are describing our apps
		doc = XMLHelper.getDomElement(appsDescList);
		// Descriptions are applied even when the app list was skipped, and then land on the
		// entries already in the catalog.
		if (doc != null)
		{
			NodeList nl = doc.getElementsByTagName("apps");
			Element appps = (Element)nl.item(0);
			NodeList nlApp = appps.getElementsByTagName("app");
			
			PkgInfo pkg = null;
			Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Launcher activities of installed apps, used to set isInatalled.
			List<ResolveInfo> pkgAppsList = contex.getPackageManager().queryIntentActivities(mainIntent, 0);
			
			synchronized (appsContainer) {
				for (i = 0; i < nlApp.getLength(); i++) {
					entry = (Element) nlApp.item(i);
					id = Integer.parseInt(entry.getAttribute("id"));
					// An id missing from the app list is skipped.
					pkg = appsContainer.get(id);
					if (null == pkg) continue;
					pkg.tName = entry.getAttribute("t_name");
					pkg.aName = entry.getAttribute("a_name");
					// Turns literal backslash-n sequences in the attributes into real line breaks.
					pkg.aDesc = entry.getAttribute("a_desc").replace("\\n", "\n");
					pkg.altTitle = entry.getAttribute("alt_title").replace("\\n", "\n");
					pkg.altDesc = entry.getAttribute("alt_desc").replace("\\n", "\n");
					pkg.path = entry.getAttribute("icon");
					// Looks up a drawable named "pkg_<id>_icon"; getIdentifier returns 0 when none
					// exists.
					pkg.iconRes = contex.getResources().getIdentifier("pkg_"+id+"_icon", "drawable", contex.getPackageName());
					
					for (ResolveInfo ri : pkgAppsList) {
						// Package names match case-insensitively.
						if (ri.activityInfo.applicationInfo.packageName.equalsIgnoreCase(pkg.namespace)) {
							pkg.isInatalled = true;
							break;
						}
					}
				}
			}
		}
		
		doc = XMLHelper.getDomElement(adsList);
		if (doc != null)
		{
			NodeList nl = doc.getElementsByTagName("ads");
			Element advss = (Element)nl.item(0);
			NodeList nlApp = advss.getElementsByTagName("ad");
			int appType = contex.getResources().getInteger(R.integer.app_type);
			// Stays -1 if this package cannot be found.
			int ver = -1;
			try {
				ver = contex.getPackageManager().getPackageInfo(contex.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			} 
			int appLang = contex.getResources().getInteger(R.integer.lang);
			
			synchronized (advContainer) {
				advContainer.clear();
				for (i = 0; i < nlApp.getLength(); i++) {
					entry = (Element) nlApp.item(i);
					id = Integer.parseInt(entry.getAttribute("id"));
					host = Integer.parseInt(entry.getAttribute("host"));
					adv = Integer.parseInt(entry.getAttribute("adv"));
					lang = Integer.parseInt(entry.getAttribute("lang"));
					v = Integer.parseInt(entry.getAttribute("v"));
					
					// Host -1, v 0 and lang -1 match any app type, version and language; the
					// advertised app must also differ from this app's type, be in the catalog and
					// not be installed. With app type 3, an ad with host -1, v 0, lang -1 and adv
					// 5 is kept if app 5 is listed and not installed, and one with adv 3 is
					// dropped. This relies on the install flags set in the description step above.
					if ((host == appType || host == -1) && (v == ver || v == 0) 
							&& (lang == appLang || lang == -1)
							&& (adv != appType) && (null != appsContainer.get(adv)) && !appsContainer.get(adv).isInatalled)
						
						advContainer.add(new AdvInfo(id, host, adv, lang, v));
				}
			}
		}
		// The bundled load leaves this false, so early subscribers are not handed local data.
		this.isUpdated = !local;
		
		//notify listeners (ads callbacks)
		ArrayList<AdvInfo> arrToret = new ArrayList<AdvInfo>();
		synchronized (advContainer) {
			for (AdvInfo advInfo : advContainer) {
				arrToret.add(advInfo);
			}
		}
		
		Iterator<HashMap.Entry<Integer, WeakReference<IAdReceiverCallback>>> it = adCallBacks.entrySet().iterator();
		while (it.hasNext()) {
			HashMap.Entry<Integer, WeakReference<IAdReceiverCallback>> pairs = it.next();
			WeakReference<IAdReceiverCallback> curRef = pairs.getValue();
			// Entries whose subscriber was collected are skipped but stay in the map.
			if (null != curRef)
			{
				IAdReceiverCallback cb = curRef.get();
				if (null != cb)
				{
					cb.onAdInfoReceived(arrToret);
				}
			}
		}
	}
	
	public void setContext(Context cont)
	{
		// Only the first call, when no context is stored yet, loads data; later calls just replace
		// the context.
		boolean initializing = (contex == null ? true : false);
		contex = cont;
		if (initializing)
		{
			int langID = contex.getResources().getInteger(R.integer.lang);
			String appListLocal = XMLHelper.convertStreamToString(contex.getResources().openRawResource(R.raw.apps));
			// The description resource is chosen by language, named apps_desc_<lang>.
			String appDescLocal = XMLHelper.convertStreamToString(contex.getResources().openRawResource(contex.getResources().getIdentifier("apps_desc_" + langID, "raw", contex.getPackageName())));
			
			loadAppsInfo(appListLocal, appDescLocal, "", true);
			// Downloads the server copies on a background thread; onPostExecute reloads from them.
			new Update(contex).execute();
		}
	}
	
	public static PackageInfoHolder getInstance(Context cont)
	{
		// Each call replaces the stored context with the one passed in.
		SingletonHolder.instance.setContext(cont);
		return SingletonHolder.instance;
	}
	
	/**
	 * The instance is created when this class is first used, and the JVM makes that creation
	 * happen once.
	 */
	private static class SingletonHolder {
        private static final PackageInfoHolder instance = new PackageInfoHolder();
    }
	
	/**
	 * Looking into system for installed apps previously taken from XML
	 * @param cnt Context which gets info about installed apps 
	 */
	public void Update(Context cnt)
	{
		PkgInfo curApp = null;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = cnt.getPackageManager().queryIntentActivities(mainIntent, 0);
		
		synchronized (appsContainer) {
			Iterator<HashMap.Entry<Integer, PkgInfo>> it = appsContainer.entrySet().iterator();
			while (it.hasNext()) {
				HashMap.Entry<Integer, PkgInfo> pairs = it.next();
				curApp = pairs.getValue();
				// Each flag is reset first, so an app removed since the last check turns false.
				curApp.isInatalled = false;
				for (ResolveInfo ri : pkgAppsList) {
					ApplicationInfo ai = ri.activityInfo.applicationInfo;
					if (ai.packageName.equalsIgnoreCase(curApp.namespace)) {
						curApp.isInatalled = true;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Getting all apps for ads-place
	 * If appType = -1, we return empty array; if the <b>preferred application</b> isn't installed, we return it,
	 * otherwise all not installed ad apps with id below <b>PKG_PHES_PRO</b>
	 * @return Array of pre-configured apps ordered for ad
	 */
	public ArrayList<PkgInfo> getAppsToAd()
	{
		ArrayList<PkgInfo> ret = new ArrayList<PkgInfo>();
		// An app_type of -1 returns an empty list.
		if (contex.getResources().getInteger(R.integer.app_type) != -1)
		{
			if (!appsContainer.get(preferedAdId).isInatalled) ret.add(appsContainer.get(preferedAdId));
			else {
				synchronized (appsContainer)
				{
					Iterator<HashMap.Entry<Integer, PkgInfo>> it = appsContainer.entrySet().iterator();
					while (it.hasNext()) {
						HashMap.Entry<Integer, PkgInfo> pairs = it.next();
						PkgInfo curApp = pairs.getValue();
						// With PKG_PHES_PRO 90, an app with id 99 is left out even if it is an
						// uninstalled ad app.
						if (curApp.ads && !curApp.isInatalled && (curApp.id < PKG_PHES_PRO))
						{
							ret.add(curApp);
						}
					}
				}
			}
		}
		return ret;
	}
	
	public ArrayList<PkgInfo> getAppsToStore()
	{
		ArrayList<PkgInfo> ret = new ArrayList<PkgInfo>();
		if (contex.getResources().getInteger(R.integer.app_type) != -1)
		{
			synchronized (appsContainer)
			{
				Iterator<HashMap.Entry<Integer, PkgInfo>> it = appsContainer.entrySet().iterator();
				while (it.hasNext()) {
					HashMap.Entry<Integer, PkgInfo> pairs = it.next();
					PkgInfo curApp = pairs.getValue();
					// Unlike getAppsToAd, there is no preferred app or id limit here.
					if (curApp.ads && !curApp.isInatalled)
					{
						ret.add(curApp);
					}
				}
			}
		}
		return ret;
	}
	
	public PkgInfo getPkgInfo(int id)
	{
		return appsContainer.get(id);
	}
	
	/**
	 * Downloads the three XML files in turn on a background thread, each with its own client; a
	 * failed download leaves its string empty and the next still runs.
	 */
	private class Update extends AsyncTask<Void, Void, String> {
		Context contex;
		/**
		 * Each string starts empty and gathers the lines of one response.
		 */
		private String appsList = "";
		private String appsDesc = "";
		private String adsList = "";
		int appLang = 0;
		
		public Update(Context cont) {
			contex = cont;
			appLang = contex.getResources().getInteger(R.integer.lang);
		}
		
		private boolean isOnline(){
			ConnectivityManager cm = (ConnectivityManager) this.contex.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// Offline, no request is made and onPostExecute loads three empty strings.
			return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			if(isOnline()){

				DefaultHttpClient client = new DefaultHttpClient ();
				HttpGet httpGet = new HttpGet(ContentHelper.getInstance(contex).getServer() + appsListPath);
				try { 
					HttpResponse httpResponse = client.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream content = httpEntity.getContent();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
					String s = "";
					while ((s = buffer.readLine()) != null) {
						// readLine strips line breaks, so the lines are joined with nothing
						// between them.
						appsList += s;
					}
				}catch(Exception e){ 
					e.printStackTrace();
				}
				client.getConnectionManager().shutdown();
				
				client = new DefaultHttpClient ();
				// Same apps_desc_<lang> naming as the bundled resource.
				httpGet = new HttpGet(ContentHelper.getInstance(contex).getServer() + "tools/apps_desc_" + String.valueOf(appLang) + ".xml");
				try { 
					HttpResponse httpResponse = client.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream content = httpEntity.getContent();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
					String s = "";
					while ((s = buffer.readLine()) != null) {
						appsDesc += s;
					}
				}catch(Exception e){ 
					e.printStackTrace();
				}
				client.getConnectionManager().shutdown();
				
				client = new DefaultHttpClient ();
				httpGet = new HttpGet(ContentHelper.getInstance(contex).getServer() + adsListPath);
				try { 
					HttpResponse httpResponse = client.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream content = httpEntity.getContent();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
					String s = "";
					while ((s = buffer.readLine()) != null) {
						adsList += s;
					}
				}catch(Exception e){ 
					e.printStackTrace();
				}
				client.getConnectionManager().shutdown();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so loading and callbacks happen there.
			loadAppsInfo(this.appsList, this.appsDesc, this.adsList, false);
		}
	}
}
