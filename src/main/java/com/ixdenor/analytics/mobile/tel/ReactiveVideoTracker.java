/*
 * Contract for tracking one video ad: trackVideoAd starts it with identifier map, duration and
 * view, dispatchEvent feeds playback events, and changeTargetView switches the measured view.
 */
package com.ixdenor.analytics.mobile.tel;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public interface ReactiveVideoTracker {
    void changeTargetView(View view);

    void dispatchEvent(MoatAdEvent moatAdEvent);

    void removeListener();

    void removeVideoListener();

    @Deprecated
    void setActivity(Activity activity);

    void setListener(TrackerListener trackerListener);

    void setPlayerVolume(Double d);

    void setVideoListener(VideoTrackerListener videoTrackerListener);

    void stopTracking();

    boolean trackVideoAd(Map<String, String> map, Integer num, View view);
}
