// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// class j, the implementation that MoatAnalytics.getInstance() creates (MoatAnalyticsImpl).
package com.ixdenor.analytics.mobile.tel;

final class j extends MoatAnalyticsImpl {
}
