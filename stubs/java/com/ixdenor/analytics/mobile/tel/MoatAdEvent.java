// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// MoatAdEvent, one video ad event with the ad's playhead in milliseconds (DEFAULT_PLAYHEAD when not known).
package com.ixdenor.analytics.mobile.tel;

public class MoatAdEvent {
    public static final Integer DEFAULT_PLAYHEAD = Integer.MIN_VALUE;

    public final MoatAdEventType eventType;
    public final Integer adPlayhead;

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayhead) {
        this.eventType = eventType;
        this.adPlayhead = adPlayhead;
    }

    @Override
    public String toString() {
        return eventType + (DEFAULT_PLAYHEAD.equals(adPlayhead) ? "" : " at " + adPlayhead + " ms");
    }
}
