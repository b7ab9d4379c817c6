/*
 * Application subclass whose startup reads a boolean from the default shared preferences and then
 * runs the platform's normal onCreate.
 */
package pritanor;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        boolean billingSuccess = p.getBoolean("billingInitialized", false);
        super.onCreate();
    }
}
