/*
 * Starts another app by package name, or a URL with ACTION_VIEW, and returns false without
 * starting anything when no activity can take the intent.
 */
package com.mirotor.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class IntentUtils {

    public static Intent intentForAppWithPackageName(Context ctxt, String packageName) {
        PackageManager manager = ctxt.getPackageManager();
        // This is null when the package is missing or has no launcher activity, and then no
        // category is added.
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

        }
        return intent;
    }

    public static Boolean launchWithPackageName(Context ctxt, String packageName) {
        Intent intent = intentForAppWithPackageName(ctxt, packageName);
        if (intent != null) {
            ctxt.startActivity(intent);
            return true;
        }
        return false;
    }

    public static Boolean launchWithUrl(Context ctxt, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = ctxt.getPackageManager();
        // Checking for a matching activity first avoids the ActivityNotFoundException that
        // startActivity throws when none exists.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            ctxt.startActivity(intent);
            return true;
        }

        return false;
    }
}
