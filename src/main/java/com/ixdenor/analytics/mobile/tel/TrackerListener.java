/*
 * Callbacks for tracking started, failed to start or stopped, each with a string.
 */
package com.ixdenor.analytics.mobile.tel;

public interface TrackerListener {
    void onTrackingFailedToStart(String str);

    void onTrackingStarted(String str);

    void onTrackingStopped(String str);
}
