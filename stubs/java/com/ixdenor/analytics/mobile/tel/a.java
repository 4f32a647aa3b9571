// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// class a, which FWTrackerManager creates, initialises and stops; it runs the vendored FreeWheelTrackerManager.
package com.ixdenor.analytics.mobile.tel;

import tv.freewheel.ad.interfaces.IAdContext;

final class a {
    private final FreeWheelTrackerManager manager = new FreeWheelTrackerManager();

    void init(IAdContext context) {
        manager.init(context);
    }

    void stop() {
        manager.stop();
    }
}
