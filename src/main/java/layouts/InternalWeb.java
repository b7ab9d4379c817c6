/*
 * Shows a web page in a WebView, chosen either by an index taken from a "page" query parameter on
 * the launching intent's data URI or by a "url" string extra. Before loading, it rewrites the
 * terms and what's-new entries of urls using the app_type resource and the package versionName. A
 * WebViewClient hides the progress bar and fader image when a page finishes and clears the cache.
 * The back button finishes the activity.
 */
package layouts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import java.util.List;

import photofram.es.core.R;

import tools.GAnalyticsHelper;

public class InternalWeb extends Activity {
	
    /**
     * Indexes into urls, matching the page values that a caller puts in the "page" query
     * parameter.
     */
    public static final int  INFO_TERMS      = 0;
    public static final int  INFO_PROVACY    = 1;
    public static final int  INFO_OPENSOURCE = 2;
    public static final int  INFO_GRAPHICS   = 3;
    public static final int  INFO_WHATSNEW   = 4;
    public static final int  INFO_RESTORE_PASS=5;
    
	/**
	 * An instance field, so each activity's rewrite of entries 0 and 4 applies only to its own
	 * copy.
	 */
	public String[] urls = {
		"http://www.gallery-site.example/minfo/terms.html",
		"http://www.gallery-site.example/minfo/privacy.html",
		"http://www.gallery-site.example/minfo/opensource.html",
		"http://www.gallery-site.example/minfo/graphics.html",
		"http://www.gallery-site.example/minfo/whatsnew.html",
		"http://www.gallery-site.example/m/restorepass.php"
	};
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        	// With app_type 3 and versionName 2.1, the what's-new entry points to a page named
        	// 2.1.html in a folder named 3, and the terms entry to a page named 3.html.
        	urls[4] = "http://www.gallery-site.example/minfo/whatsnew/"+this.getResources().getInteger(R.integer.app_type)+"/"+  
        	getPackageManager().getPackageInfo(getPackageName(), 0).versionName+".html";
        	urls[0] = "http://www.gallery-site.example/minfo/terms/"+this.getResources().getInteger(R.integer.app_type)+".html";  
        } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
        }
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_view_layout);
        Core.getInstance().setContext(this);
        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());
        
        WebView web = (WebView)findViewById(R.id.webView1);
        // Setting a client also keeps links followed inside this WebView instead of handing them
        // to a browser.
        web.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                ((ProgressBar)findViewById(R.id.progressBar1)).setVisibility(View.INVISIBLE);
                findViewById(R.id.faderImg).setVisibility(View.GONE);
                // Passing true also clears the disk cache, so a later load fetches the page again.
                view.clearCache(true);
            }
        });

        // -1 marks that no page index came from the intent's data URI.
        int pageToOpen = -1;
        Uri uri = getIntent().getData();
        if (uri != null) {
        	List<String> segments = uri.getQueryParameters("page");
            // Only the first "page" value is used, so "?page=2&page=4" opens the open-source
            // entry.
            if (!segments.isEmpty()) pageToOpen =Integer.parseInt( segments.get(0));
        }
        
        if (pageToOpen != -1) web.loadUrl( urls[pageToOpen]);
        else {
            String url = null;
            // Without a page index, a "url" string extra is loaded as given; if neither is
            // present, the WebView stays empty.
            Bundle extras = getIntent().getExtras();
            if (extras != null) url = extras.getString("url");
            if (url != null)    web.loadUrl(url);
        }
        
        ImageButton back = (ImageButton)findViewById(R.id.undo_btn);
        back.setOnClickListener(new View.OnClickListener() {
   		 @Override
            public void onClick(View v) {
           		 finish();
            }
       });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   }
    
    
    
    
}
