/*
 * Contract for web ad tracking: start, stop, and attach a TrackerListener, all annotated for the
 * UI thread.
 */
package com.ixdenor.analytics.mobile.tel;

import android.app.Activity;
import android.support.annotation.UiThread;

@UiThread
public interface WebAdTracker {
    void removeListener();

    @Deprecated
    void setActivity(Activity activity);

    void setListener(TrackerListener trackerListener);

    void startTracking();

    void stopTracking();
}
