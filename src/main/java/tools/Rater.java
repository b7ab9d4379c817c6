/*
 * Counts app starts and rating-dialog events in a process-wide singleton backed by its own private
 * preferences file. The first context handed to getInstance loads the four stored values. Every
 * mutator changes the in-memory field and then rewrites all four values through SaveSettings.
 */
package tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Класс для проверки был ли оценен вызывался ли диалог оценить
 * ранее по данному приложению.
 */
public class Rater {
	private static final int TARGET_SHOWS = 2;
	private static final String MY_PREFS_NAME = "phes_rateme_prefs";
	private int startsCnt = 0;
	private boolean hideNotif = false;
	private Context contex;
	private boolean wasAsketToBuy = false;
	private int savedCount = 0;

    private Rater() {
    	this.startsCnt = 0;
    	this.hideNotif = false;
    	wasAsketToBuy = false;
    	savedCount = 0;
     }

    public static Rater getInstance(Context cont) {
   	 SingletonHolder.instance.setContext(cont);
   	 return SingletonHolder.instance;
    }
	
	public void addStart() {
		startsCnt++;
		SaveSettings();
	}
	
	public void hideNotifications() {
		hideNotif = true;
		SaveSettings();
	}
	
	public boolean isNotifVisible() {
		// With TARGET_SHOWS at 2 this turns true from the third recorded start on, until
		// hideNotifications is called; the hide flag is persisted, so it stays off.
		return !this.hideNotif && (this.startsCnt > TARGET_SHOWS);
	}
	
	public int getStartsCount() {
		return startsCnt;
	}
		
	/**
	 * Writes every field, not only the changed one, each removed and put with its own commit.
	 */
	public void SaveSettings() {
		SharedPreferences sharedPref = contex.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.remove("starts");
		editor.commit();
		editor.putInt("starts", startsCnt);
        editor.commit();
        editor.remove("hide");
		editor.commit();
		editor.putBoolean("hide", this.hideNotif);
        editor.commit();
        editor.remove("was_asked");
		editor.commit();
		editor.putBoolean("was_asked", this.wasAsketToBuy);
        editor.commit();
        editor.remove("savedCount");
		editor.commit();
		editor.putInt("savedCount", this.savedCount);
        editor.commit();
	}
	
	public void setContext(Context cont) {
		// Only the first context is kept and loaded from; later calls change nothing, so after
		// that the in-memory values are the ones saved.
		if(contex == null) {
			contex = cont;
			SharedPreferences sharedPref = contex.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
			startsCnt = sharedPref.getInt("starts", 0);
	        hideNotif = sharedPref.getBoolean("hide", false);
	        wasAsketToBuy = sharedPref.getBoolean("was_asked", false);
	        savedCount = sharedPref.getInt("savedCount", 0);
		}   
	}
	
	public boolean wasAsked() {
		return wasAsketToBuy;
	}
	public void setAsked() {
		wasAsketToBuy = true;
		SaveSettings();
	}
	public boolean askToBuy() {
		savedCount++;
		SaveSettings();
		// Counts this call first, then tests the previous count: calls 1, 3 and 5 test 0, 2 and 4
		// and return false, while calls 2, 4 and 6 return true.
		return ((savedCount - 1) % TARGET_SHOWS != 0);
	}
	
	 private static class SingletonHolder {
		 private static final Rater instance = new Rater();
	 }
}
