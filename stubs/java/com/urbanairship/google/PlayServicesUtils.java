// Stand-in for the Urban Airship SDK's Play services helpers. The Play Store counts as present only
// when its package is installed; there are no Play services to repair, so errors need no handling.
package com.urbanairship.google;

import android.content.Context;
import android.content.pm.PackageManager;

import com.urbanairship.UAirship;

public class PlayServicesUtils {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static boolean isGooglePlayStoreAvailable() {
        Context context = UAirship.getApplicationContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void handleAnyPlayServicesError(Context context) {
    }
}
