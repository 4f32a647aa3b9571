// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// ReactiveVideoTrackerImpl, the video ad tracker that FreeWheelTrackerManager makes for each FreeWheel ad.
// trackVideoAd starts it on the slot's view; each dispatched event is recorded and passed to the
// VideoTrackerListener; completion or a stop event ends the tracking.
package com.ixdenor.analytics.mobile.tel;

import android.view.View;

import java.util.Map;

class ReactiveVideoTrackerImpl extends BaseTracker implements ReactiveVideoTracker {
    private final String partnerCode;
    private VideoTrackerListener videoListener;

    ReactiveVideoTrackerImpl(String partnerCode) {
        super("ReactiveVideoTracker", null);
        this.partnerCode = partnerCode;
    }

    @Override
    public boolean trackVideoAd(Map<String, String> adIds, Integer duration, View view) {
        setView(view);
        record("video ad of " + duration + " ms for " + partnerCode + " " + adIds);
        return begin();
    }

    @Override
    public void changeTargetView(View view) {
        setView(view);
        record("view changed");
    }

    @Override
    public void dispatchEvent(MoatAdEvent event) {
        if (!isActive()) {
            DebugLog.log(3, "MoatTracker", this, trackerId + " is not tracking; dropped " + event);
            return;
        }
        record(event.toString());
        if (videoListener != null) {
            videoListener.onVideoEventReported(event.eventType);
        }
        if (event.eventType == MoatAdEventType.AD_EVT_COMPLETE || event.eventType == MoatAdEventType.AD_EVT_STOPPED) {
            end();
        }
    }

    @Override
    public void setPlayerVolume(Double volume) {
        record("volume " + volume);
    }

    @Override
    public void setVideoListener(VideoTrackerListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void removeVideoListener() {
        videoListener = null;
    }

    @Override
    public void stopTracking() {
        end();
    }
}
