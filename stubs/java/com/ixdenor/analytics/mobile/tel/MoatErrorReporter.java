// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// MoatErrorReporter, where the tracker's caught exceptions go; they are logged, never rethrown.
package com.ixdenor.analytics.mobile.tel;

import android.util.Log;

final class MoatErrorReporter {
    static void reportException(Exception e) {
        Log.e("Moat", "Exception in tracker", e);
    }
}
