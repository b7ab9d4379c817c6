/*
 * Wraps one private SharedPreferences file to read and write the stored token, GCM key, user id,
 * generated key and three display flags, each under a fixed key. The constructor opens the file
 * and one Editor that every save reuses, and each save method puts a single value and commits it
 * synchronously.
 */
package tools;

import android.content.Context;
import android.content.SharedPreferences;

import photofram.es.core.R;

/**
 * Класс для сохранения создержимых константных данных
 * Является оберткой для Preferences
 */
public class Preferences {
	private static final String APP_SHARED_PREFS = "photofram.es";
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Fallback for getShowOnlySame when the key was never saved; stays true unless the constructor
	 * gets a context, and then is true only when the show_only_same integer resource equals 1.
	 */
	private boolean drfaultShowOnlySame = true;

	public Preferences(Context context) {
		if(context != null) {
			this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
			this.prefsEditor = appSharedPrefs.edit();
			drfaultShowOnlySame = (context.getResources().getInteger(R.integer.show_only_same) == 1);
		}		
	}

	public String getAuthToken() {
		// Returns null, not an empty string, when no token has been saved.
		return appSharedPrefs.getString("token", null);
	}
	public void saveAuthToken(String token) {
		prefsEditor.putString("token", token);
		prefsEditor.commit();
	}
	
	public String getGCMKey() {
		return appSharedPrefs.getString("gcm_key", "");
	}
	public void clearGCMKey() {
		// Stores an empty string instead of removing the key, so getGCMKey returns the same empty
		// value after a clear as before any save.
		prefsEditor.putString("gcm_key", "");
		prefsEditor.commit();
	}
	public void saveGCMKey(String gcm) {
		prefsEditor.putString("gcm_key", gcm);
		prefsEditor.commit();
	}

	public int getUserID() {
		return appSharedPrefs.getInt("id", 0);
	}
	public void saveUserID(int id) {
		prefsEditor.putInt("id", id);
		prefsEditor.commit();
	}
	
	public boolean getShowLikes() {
		return appSharedPrefs.getBoolean("show_likes", true);
	}
	public void saveShowLikes(boolean val) {
		prefsEditor.putBoolean("show_likes", val);
		prefsEditor.commit();
	}
	
	public String getGenKey() {
		return appSharedPrefs.getString("genkey", "");
	}	
	public void saveGenKey(String val) {
		prefsEditor.putString("genkey", val);
		prefsEditor.commit();
	}
	
	public boolean getShowComments() {
		return appSharedPrefs.getBoolean("show_cmnt", true);
	}
	public void saveShowComments(boolean val) {
		prefsEditor.putBoolean("show_cmnt", val);
		prefsEditor.commit();
	}
	
	public boolean getShowOnlySame() {
		return appSharedPrefs.getBoolean("show_only_same", drfaultShowOnlySame);
	}
	public void saveShowOnlySame(boolean val) {
		prefsEditor.putBoolean("show_only_same", val);
		prefsEditor.commit();
	}
}
