/*
 * Calls GAnalyticsHelper.getInstance with the application itself, before the base onCreate runs.
 */
package ru.britevio.valentine;

import tools.GAnalyticsHelper;

public class Application extends android.app.Application {

        @Override
        public void onCreate() {
                GAnalyticsHelper.getInstance(this);
                super.onCreate();
        }
}
