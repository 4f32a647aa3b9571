/*
 * Callback receiving each event type a video tracker reports.
 */
package com.ixdenor.analytics.mobile.tel;

public interface VideoTrackerListener {
    void onVideoEventReported(MoatAdEventType moatAdEventType);
}
