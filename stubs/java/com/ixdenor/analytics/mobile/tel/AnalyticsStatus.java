// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// AnalyticsStatus, whether the SDK is started (ON after MoatAnalytics start()).
package com.ixdenor.analytics.mobile.tel;

final class AnalyticsStatus {
    enum State { OFF, ON }

    private static final AnalyticsStatus instance = new AnalyticsStatus();

    volatile State state = State.OFF;

    static AnalyticsStatus getInstance() {
        return instance;
    }
}
