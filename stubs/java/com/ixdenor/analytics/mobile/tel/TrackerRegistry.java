// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// TrackerRegistry, the trackers that have started in this process, active or stopped, in start order.
package com.ixdenor.analytics.mobile.tel;

import java.util.ArrayList;
import java.util.List;

public final class TrackerRegistry {
    private static final TrackerRegistry instance = new TrackerRegistry();
    private final List<BaseTracker> trackers = new ArrayList<>();

    public static TrackerRegistry getInstance() {
        return instance;
    }

    synchronized void register(BaseTracker tracker) {
        if (!trackers.contains(tracker)) {
            trackers.add(tracker);
        }
    }

    public synchronized List<BaseTracker> getTrackers() {
        return new ArrayList<>(trackers);
    }
}
