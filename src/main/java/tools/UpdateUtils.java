/*
 * Fetches a JSON message file over HTTP in a background task and posts at most one system
 * notification from its notifications array. The constructor starts Update at once. doInBackground
 * fills the shared context, versionCode, locale and applicationID fields that isOnline,
 * onPostExecute and buildNotification read later. Ids of messages already posted are kept as a
 * semicolon-separated string in the default preferences, so each message is shown once.
 */
package tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photofram.es.R;

/*
 *  This class fetches a json message with 
 *  updates, news etc. and shows it as a notification.
 */
public class UpdateUtils {
	private Context context;
	public static final String MESSAGEURL = "https://frames.example/frames/tools/message.json";
	/**
	 * Used only as the preference key for the string of shown ids.
	 */
	private static final String SHOWN_MESSAGES_KEY = "http://frames.example/frames/tools/message.json";
	/**
	 * Held weakly so the pending task does not keep the activity alive; both task steps stop early
	 * when it is gone.
	 */
	private final WeakReference<Activity> activityContainer;
	private int locale;
	private int applicationID;
	private int versionCode;
	
	public UpdateUtils(Activity activity) {
		activityContainer = new WeakReference<Activity>(activity);
		new Update().execute();
	}
	
	private boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	private void buildNotification(String title, String text, PendingIntent pIntent, int id) {
        // Skips only when both title and text are empty; either one alone is enough to post.
        if(TextUtils.equals("", title) && TextUtils.equals("", text)) {
        	return;
        }
        
        Notification noti = new NotificationCompat.Builder(context)
        .setContentTitle(title)
        .setContentText(text)
        .setSmallIcon(R.drawable.bar_icon)
        .setContentIntent(pIntent).build();
    	NotificationManager notificationManager = 
    	(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    	// hide the notification after its selected
    	noti.flags |= Notification.FLAG_AUTO_CANCEL;

    	notificationManager.notify(id, noti);
	}
	
	private class Update extends AsyncTask<Void, Void, String> {
		
		@Override
        protected String doInBackground(Void... params) {
			String container="";
			Activity activity = activityContainer.get();
	        if (activity == null) {
	            return container;
	        } else 
	        	context = activity.getApplicationContext();
	        if(context == null) {
	        	return container;
	        }
	        
	        try {
            	// If the package lookup fails, versionCode stays 0, so only messages without a
            	// positive version target can match.
            	versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0 ).versionCode;
        	} catch (PackageManager.NameNotFoundException err) {
            	err.printStackTrace();
        	}
        	locale = activity.getResources().getInteger(R.integer.lang);
        	applicationID = activity.getResources().getInteger(R.integer.app_type);
	        
        	if(!isOnline()) {
        		return container;
        	}
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(MESSAGEURL);
			try {
			    HttpResponse execute = client.execute(httpGet);
			    InputStream content = execute.getEntity().getContent();
			    BufferedReader buffer = new BufferedReader(
			            new InputStreamReader(content));
			    String s = "";
			    while ((s = buffer.readLine()) != null) {
			        // Line breaks are dropped as lines are joined; in valid JSON they can only be
			        // whitespace between tokens.
			        container += s;
			    }
			} catch (Exception err) {
			    err.printStackTrace();
			}
			
			return container;
		}
		
		@Override
        protected void onPostExecute(String result) {
			if(TextUtils.equals("", result)) {
				return;
			}
			JSONObject object = null;
			
			try {
				object = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			
			JSONArray notifications = object.optJSONArray("notifications");
			if(notifications == null) {
				return;
			}
			
			final Activity activity = activityContainer.get();
			if (activity == null) {
		        return;
		    }
			String showedMessages = PreferenceManager.getDefaultSharedPreferences(context).getString(SHOWN_MESSAGES_KEY, "");
			for(int i = 0; i < notifications.length(); i++) {
				JSONObject jsonNotification = notifications.optJSONObject(i);
				// A missing or non-object entry ends the whole scan, not just that entry.
				if(jsonNotification == null) {
					return;
				}
				
				final int version = jsonNotification.optInt("version", -1);
				// For version, locale and app, a value of 0 or less, or a missing key read as -1,
				// matches any device, while a positive value must equal the local one; for
				// example, version 5 is skipped when versionCode is 7.
				if((version > 0) && (version != versionCode)) {
					continue;
				}
				final int localeTarget = jsonNotification.optInt("locale", -1);
				if((localeTarget > 0) && (localeTarget != locale)) {
					continue;
				}
				
				final int targetApp = jsonNotification.optInt("app", -1);
				if((targetApp > 0) && (targetApp != applicationID)) {
					continue;
				}
				
				// A missing id reads as 0, so all such messages share id 0 and only the first of
				// them is ever posted.
				final int id = jsonNotification.optInt("id");
				// Matched with the separator before it too, so "11;" does not hide id 1.
				if((";" + showedMessages).contains(";" + id + ";")) {
					continue;
				}
				// The id is recorded and committed before posting, so a message counts as shown
				// even when buildNotification skips it; after ids 3 and 11 are posted, the stored
				// string is 3;11;.
				showedMessages += id + ";"; 
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SHOWN_MESSAGES_KEY, showedMessages).commit();
				
				Intent notificationIntent;
				// A non-empty action is opened as a URI in a new task; otherwise tapping reopens
				// the activity's own class.
				if(!TextUtils.equals("", jsonNotification.optString("action",  ""))) {
					notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonNotification.optString("action",  "")));
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					notificationIntent = new Intent(activity, activity.getClass());
				}
			    // The message id serves as both the PendingIntent request code and the
			    // notification id, so different messages keep separate intents and notifications.
			    PendingIntent intent = PendingIntent.getActivity(context, id,
					notificationIntent, 0);
				
			    buildNotification(jsonNotification.optString("title", ""), jsonNotification.optString("text", ""), intent, id);
			    // Stops at the first message that passes every filter, so each run posts at most
			    // one notification.
			    break;
			}
			
			return;
		}

	}
}
