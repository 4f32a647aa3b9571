package com.ixdenor.analytics.mobile.tel;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.extension.IExtension;

public class FWTrackerManager implements IExtension {
    private FreeWheelTrackerManager tracker;

    @Override
    public void init(IAdContext context) {
        // Exceptions from creating or initialising the tracker go to MoatErrorReporter and are not rethrown to
        // the caller.
        try {
            tracker = new FreeWheelTrackerManager();
            tracker.init(context);
        } catch (Exception e) {
            MoatErrorReporter.reportException(e);
        }
    }

    @Override
    public void stop() {
        try {
            if (tracker != null) {
                tracker.stop();
            }
            // The tracker is cleared after stopping, so a later stop does nothing.
            tracker = null;
        } catch (Exception e) {
            MoatErrorReporter.reportException(e);
        }
    }
}
