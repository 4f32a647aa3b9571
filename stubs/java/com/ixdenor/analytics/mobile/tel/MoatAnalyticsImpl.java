// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// MoatAnalyticsImpl, the working MoatAnalytics. start() records that the SDK is started and turns
// AnalyticsStatus ON, which is what FreeWheelTrackerManager and the trackers check before tracking.
package com.ixdenor.analytics.mobile.tel;

import android.app.Application;

class MoatAnalyticsImpl extends MoatAnalytics {
    private static final String TAG = "MoatAnalytics";

    @Override
    public void start(Application application) {
        start(new MoatOptions(), application);
    }

    @Override
    public void start(MoatOptions options, Application application) {
        if (AnalyticsStatus.getInstance().state == AnalyticsStatus.State.ON) {
            DebugLog.log(3, TAG, this, "Already started");
            return;
        }
        AnalyticsStatus.getInstance().state = AnalyticsStatus.State.ON;
        DebugLog.logPrefixed("[SUCCESS] ", "Moat Analytics started for " + application.getPackageName()
                + (options.loggingEnabled ? " with logging" : ""));
    }

    @Override
    public void prepareNativeDisplayTracking(String partnerCode) {
        DebugLog.log(3, TAG, this, "Native display tracking prepared for " + partnerCode);
    }
}
