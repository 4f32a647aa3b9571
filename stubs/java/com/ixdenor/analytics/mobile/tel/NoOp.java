// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// NoOp.MoatAnalytics, the fallback that MoatAnalytics.getInstance() keeps when creating MoatAnalyticsImpl fails. It starts nothing.
package com.ixdenor.analytics.mobile.tel;

import android.app.Application;

final class NoOp {
    static final class MoatAnalytics extends com.ixdenor.analytics.mobile.tel.MoatAnalytics {
        @Override
        public void start(Application application) {
        }

        @Override
        public void start(MoatOptions options, Application application) {
        }

        @Override
        public void prepareNativeDisplayTracking(String partnerCode) {
        }
    }
}
