// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// MoatFactory, which the app asks for a tracker of each loaded web (banner) ad view. The tracker is a
// BaseTracker that records startTracking/stopTracking; it does not go through WebViewTracker.
package com.ixdenor.analytics.mobile.tel;

import android.view.ViewGroup;

public class MoatFactory {
    public static MoatFactory create() {
        return new MoatFactory();
    }

    public WebAdTracker createWebAdTracker(ViewGroup adView) {
        return new WebTracker(adView);
    }

    static final class WebTracker extends BaseTracker implements WebAdTracker {
        WebTracker(ViewGroup adView) {
            super("WebAdTracker", adView);
        }

        @Override
        public void startTracking() {
            begin();
        }

        @Override
        public void stopTracking() {
            end();
        }
    }
}
