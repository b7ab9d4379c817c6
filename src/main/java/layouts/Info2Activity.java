/*
 * Shows an info screen whose list rows open web pages, start an email or show the app version. On
 * create it logs a screen view to analytics, picks the header icon from the app_type integer
 * resource, and fills a SectionedListAdadpter with section headers and ID-tagged rows. The
 * anonymous ITouchCallBack receives a row's ID and routes it through one switch. Legal and
 * what's-new rows launch a VIEW intent on a URI built from the url_scema string and a page number.
 * Translation and feedback rows open a mail chooser addressed to the support_email string.
 */
package layouts;

import Adapters.SectionedListAdadpter;
import Adapters.SectionedListItem;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import interfaces.ITouchCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

import photofram.es.R;

import tools.GAnalyticsHelper;

public class Info2Activity extends Activity {

	/**
	 * Row IDs handed to CreateItem and returned to onTouch; for the first five, the value is also
	 * the page number written into the row's URI.
	 */
	private static final int  INFO_FEEDBACK   	= 7;
	private static final int  INFO_VOLUNT_TRANSL= 6;
	private static final int  INFO_VERSION    	= 5;
	private static final int  INFO_WHATSNEW   	= 4;
	private static final int  INFO_GRAPHICS   	= 3;
	private static final int  INFO_OPENSOURCE 	= 2;
	private static final int  INFO_PROVACY    	= 1;
	private static final int  INFO_TERMS      	= 0;
	
	private static final String TAG           = "photoframes-hd-InfoActivity";
	
	/**
	 * Created with the touch callback before any rows are added, then attached to the ListView
	 * once the list is complete.
	 */
	private SectionedListAdadpter mAdapter;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.info2_layout);

        // The screen view is reported under the fully qualified class name, so each activity is
        // counted separately.
        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());
        
        ImageView iconIV = (ImageView)findViewById(R.id.imageView1);
        // An app_type of -1 selects the pro icon; any other value selects a drawable by name, so
        // app_type 3 looks up "pkg_3_icon".
        int appID = this.getResources().getInteger(R.integer.app_type);
        if (appID != -1)
        	iconIV.setImageResource(getResources().getIdentifier("pkg_"+appID+"_icon", "drawable", this.getPackageName()));
        else iconIV.setImageResource(R.drawable.pkg_pro_icon);
        
        
        // add list items
        mAdapter = new SectionedListAdadpter(this,new ITouchCallBack(){
            @Override
            public void onTouch(int ID) {
                // A send intent is prepared on every touch, but only the translation and feedback
                // cases set sendMail, so other rows never use it.
                boolean showWeb=false;
                Intent browserIntent = null;
                Intent i = new Intent(Intent.ACTION_SEND);
                // The rfc822 type narrows the chooser to apps that handle email messages, and
                // EXTRA_EMAIL takes an array of recipient addresses.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.support_email)});
                boolean sendMail=false;
                String urlScema = getResources().getString(R.string.url_scema);
                switch (ID) {
	                case INFO_TERMS:
	                	browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlScema+"://gallery-site.example?page=0"));
	                	showWeb=true;
	                	break;
	                case INFO_PROVACY:
	                	browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlScema+"://gallery-site.example?page=1"));
	                	showWeb=true;
	                	break;
	                case INFO_OPENSOURCE:
	                	browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlScema+"://gallery-site.example?page=2"));
	                	showWeb=true;
	                	break;
	                case INFO_GRAPHICS:
	                	browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlScema+"://gallery-site.example?page=3"));
	                	showWeb=true;
	                	break;    
	                case INFO_WHATSNEW:
	                	browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlScema+"://gallery-site.example?page=4"));
	                	showWeb=true;
	                	break;
	                // The version row sets neither flag, so touching it starts nothing.
	                case INFO_VERSION:break;
	                case INFO_VOLUNT_TRANSL: 
	                	i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+" translation");
	                	i.putExtra(Intent.EXTRA_TEXT, "");
	                	sendMail=true;
	                	break;	
	                case INFO_FEEDBACK:
	                	i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+" feedback");
	                	i.putExtra(Intent.EXTRA_TEXT, "");
	                	sendMail=true;
	                	break;
                }
                
                // Only the five web cases set showWeb, and each also creates browserIntent, so a
                // web row always reaches this launch.
                if (showWeb && browserIntent!=null) startActivity(browserIntent);  
                
                if (sendMail)
                  try {
                	  // Wrapping in a chooser lets the user pick a mail app, and an
                	  // ActivityNotFoundException is caught so a device without one gets a toast
                	  // instead of a crash.
                	  startActivity(Intent.createChooser(i, "Send mail..."));
                  } catch (ActivityNotFoundException ex) {
                      Toast.makeText(Info2Activity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                  }
            }
        });
        
        // Rows appear in the order they are added, with each CreateSection header grouping the
        // items that follow it.
        mAdapter.addItem(SectionedListItem.CreateSection("LEGAL"));
        mAdapter.addItem(SectionedListItem.CreateItem("Terms of Service", "",INFO_TERMS));
        mAdapter.addItem(SectionedListItem.CreateItem("Privacy Policy", "",INFO_PROVACY));
        mAdapter.addItem(SectionedListItem.CreateItem("Open-source Licenses", "",INFO_OPENSOURCE));
        mAdapter.addItem(SectionedListItem.CreateItem("Graphics Content", "",INFO_GRAPHICS));
        
        mAdapter.addItem(SectionedListItem.CreateSection("VOLUNTARY"));
        mAdapter.addItem(SectionedListItem.CreateItem("Translation", "Help us with translation",INFO_VOLUNT_TRANSL));
        
        mAdapter.addItem(SectionedListItem.CreateSection("ABOUT"));
        mAdapter.addItem(SectionedListItem.CreateItem("Whats New", "", INFO_WHATSNEW));
        mAdapter.addItem(SectionedListItem.CreateItem("Feedback", "Contact Us", INFO_FEEDBACK));
        // A fixed millisecond timestamp, formatted with the default locale's short date and time
        // style for the version row.
        long compilationDate = 1523294316947L;
        Date buildDate = new Date(compilationDate);
        String format = SimpleDateFormat.getInstance().format(buildDate);
        try {
	        // If the package lookup throws, the version row is left out and the list shows without
	        // it.
	        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        String version = pInfo.versionName;
	        mAdapter.addItem(SectionedListItem.CreateItem("Version",this.getString(R.string.version_txt)+version+ " at "+format,INFO_VERSION));
        } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
        }
        ListView lv = (ListView)findViewById(R.id.listView1);
        lv.setAdapter(mAdapter);        
    }
    
    
    
}
