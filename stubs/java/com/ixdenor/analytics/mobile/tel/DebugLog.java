// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// DebugLog, the tracker's log; it writes to android.util.Log at the given priority.
package com.ixdenor.analytics.mobile.tel;

import android.util.Log;

final class DebugLog {
    static void log(int level, String tag, Object source, String message) {
        Log.println(level, tag, message);
    }

    static void logPrefixed(String prefix, String message) {
        Log.i("Moat", prefix + message);
    }
}
