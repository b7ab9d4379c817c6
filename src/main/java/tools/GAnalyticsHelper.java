/*
 * Holds a single Analytics Tracker for the whole app in a lazily created singleton. Each
 * getInstance call first stores the caller's application context and builds the tracker from the
 * ga_tracker XML config on the first call only, so getTracker then returns that same tracker.
 */
package tools;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import photofram.es.core.R;

public class GAnalyticsHelper
{
     /**
      * The holder class is loaded on first use, so the instance is built lazily, and JVM class
      * initialisation makes that creation run once.
      */
     private static class SingletonHolder
     {
          private final static GAnalyticsHelper instance = new GAnalyticsHelper();
     }
       
     public static GAnalyticsHelper getInstance(Context cont)
     {
    	 SingletonHolder.instance.setContext(cont);
         return SingletonHolder.instance;
     }
     
     private GAnalyticsHelper()
     {    
     }
     
     private Context contex;
	 private Tracker mTrackers = null;
	 synchronized public Tracker getTracker()
	 {
		 return mTrackers;
	 }
     
	 /**
	  * Storing the application context keeps no Activity reachable from the singleton; later calls
	  * only replace that context.
	  */
	 public void setContext(Context cont)
	 {
		 contex = cont.getApplicationContext();
		 if(mTrackers == null)
		 {
			 GoogleAnalytics analytics = GoogleAnalytics.getInstance(contex);
			 mTrackers = analytics.newTracker(R.xml.ga_tracker);
		 }
	 }
}
