// Stand-in for the comScore analytics SDK (no version of it is served): the foreground and
// background notices the app sends, counted and logged. No measurement is sent.
package com.comscore.analytics;

import android.util.Log;

public class comScore {

    private static final String LOG_TAG = "comScore";
    private static int foregroundCount;

    public static synchronized void onEnterForeground() {
        foregroundCount++;
        Log.d(LOG_TAG, "enter foreground, " + foregroundCount + " in foreground");
    }

    public static synchronized void onExitForeground() {
        if (foregroundCount > 0) {
            foregroundCount--;
        }
        Log.d(LOG_TAG, "exit foreground, " + foregroundCount + " in foreground");
    }
}
