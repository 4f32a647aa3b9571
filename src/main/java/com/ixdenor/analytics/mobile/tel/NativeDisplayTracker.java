package com.ixdenor.analytics.mobile.tel;

import android.app.Activity;
import android.support.annotation.UiThread;

/**
 * Tracker to monitor <strong>native</strong> display ads
 */
@UiThread
@SuppressWarnings({"unused","WeakerAccess"})
public interface NativeDisplayTracker {

    /**
     * Possible user interaction types.
     * Use with <code>reportUserInteractionEvent</code> to pass information about types of user
     * interaction that occurred with an ad.
     */
    enum MoatUserInteractionType {

        /// A touch event interaction was triggered
        TOUCH,

        /// A click type interaction was triggered
        CLICK
    }

    /**
     * Use this method to start tracking a native display ad.
     */
    void startTracking();

    /**
     * Stops monitoring a native display ad.
     */
    void stopTracking();

    /**
     * Reports a user interaction with an ad.
     *
     * @param eventType The {@link MoatUserInteractionType} that occurred.
     */
    void reportUserInteractionEvent(NativeDisplayTracker.MoatUserInteractionType eventType);

    /**
     * Sets the activity the ad is shown in.
     *
     * @param activity The current activity for the app
     */
    @Deprecated
    void setActivity(Activity activity);

    /**
     * Sets the listener receiving information about this tracker
     *
     * @param listener A Tracker Listener implementation that will listen for tracker related events
     */
    void setListener(TrackerListener listener);

    /**
     * Removes the listener receiving information about this tracker
     */
    void removeListener();

}
