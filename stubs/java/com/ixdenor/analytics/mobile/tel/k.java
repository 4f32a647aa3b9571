// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// class k, the error reporter that MoatAnalytics and FWTrackerManager call; it hands on to MoatErrorReporter.
package com.ixdenor.analytics.mobile.tel;

final class k {
    static void ˋ(Exception e) {
        MoatErrorReporter.reportException(e);
    }
}
