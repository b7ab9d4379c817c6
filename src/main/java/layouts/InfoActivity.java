/*
 * Shows a static info screen: it logs a screen view, picks the header icon from app_type, loads a
 * bundled legal page into a WebView, and writes the version name with a fixed formatted timestamp
 * into a TextView.
 */
package layouts;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;

import photofram.es.R;

import tools.GAnalyticsHelper;

public class InfoActivity extends Activity {

	private static final String TAG = "photoframes-hd-InfoActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.info_layout);

        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());
        
        ImageView iconIV = (ImageView)findViewById(R.id.imageView1);
        int appID = this.getResources().getInteger(R.integer.app_type);
        // An app_type of -1 selects the pro icon; any other value such as 3 selects the drawable
        // named "pkg_3_icon".
        if (appID != -1)
        	iconIV.setImageResource(getResources().getIdentifier("pkg_"+appID+"_icon", "drawable", this.getPackageName()));
        else iconIV.setImageResource(R.drawable.pkg_pro_icon);
        
    	WebView wb = (WebView) findViewById(R.id.webView1);
    	wb.loadUrl("file:///android_asset/legal.html");
        TextView tv = (TextView)findViewById(R.id.textView1);
        long compilationDate = 1523294316947L;
        Date buildDate = new Date(compilationDate);
        String format = SimpleDateFormat.getInstance().format(buildDate);
        try {
	        PackageInfo pInfo;
	        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        String version = pInfo.versionName;
	        tv.setText(this.getString(R.string.version_txt)+version+ " at "+format);
        } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
        }
    }
}
