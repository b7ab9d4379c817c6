/*
 * Gives typed get and put access to the app's default SharedPreferences through a process-wide
 * singleton. getInstance hands its context to setContext, which binds the preferences once. Until
 * that happens every getter returns its default and every put does nothing.
 */
package tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsHolder {
	private Context context;
	private SharedPreferences mPrefs = null;
	
	public static SettingsHolder getInstance(Context cont) {
   	 SingletonHolder.instance.setContext(cont);
   	 return SingletonHolder.instance;
    }
	
	private SettingsHolder() { }
	
	
	public void setContext(Context cont) {
		// Binds only while no preferences are held, so the first context passed wins and later
		// ones are ignored, the context field included.
		if(mPrefs == null) {
			context = cont;
			mPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
		}
	}
		
	public int getInt(String name, int def) {
		if(mPrefs == null)
			return def;
		// Falls back to def both when no preferences are bound and when the key is absent.
		if(mPrefs.contains(name)) {
			return mPrefs.getInt(name, def);
		}
		return def;
	}
	public long getLong(String name, long def) {
		if(mPrefs == null)
			return def;
		if(mPrefs.contains(name)) {
			return mPrefs.getLong(name, def);
		}
		return def;
	}
	public float getFloat(String name, float def) {
		if(mPrefs == null)
			return def;
		if(mPrefs.contains(name)) {
			return mPrefs.getFloat(name, def);
		}
		return def;
	}
	public boolean getBool(String name, boolean def) {
		if(mPrefs == null)
			return def;
		if(mPrefs.contains(name)) {
			return mPrefs.getBoolean(name, def);
		}
		return def;
	}
	public String getString(String name, String def) {
		if(mPrefs == null)
			return def;
		if(mPrefs.contains(name)) {
			return mPrefs.getString(name, def);
		}
		return def;
	}
	
	public void putInt(String name, int val) {
		if(mPrefs == null)
			return;
		// Each put opens its own editor and commits synchronously, so the value is on disk when
		// the call returns and several puts mean several writes.
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putInt(name, val);
		ed.commit();
	}
	public void putLong(String name, long val) {
		if(mPrefs == null)
			return;
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putLong(name, val);
		ed.commit();
	}
	public void putFloat(String name, float val) {
		if(mPrefs == null)
			return;
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putFloat(name, val);
		ed.commit();
	}
	public void putBool(String name, boolean val) {
		if(mPrefs == null)
			return;
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean(name, val);
		ed.commit();
	}
	public void putString(String name, String val) {
		if(mPrefs == null)
			return;
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString(name, val);
		ed.commit();
	}
	
	 private static class SingletonHolder {
		 private static final SettingsHolder instance = new SettingsHolder();
	 }
}
