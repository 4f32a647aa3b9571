package com.mirotor.telemundo.analytics;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.adobe.mobile.Config;
import com.mirotor.telemundo.TelemundoApplication;
import com.mirotor.telemundo.TelemundoUtils;

import java.util.Map;

/**
 * This is the class for the analytics manager for the Telemundo app. It sends
 * out all the analytics with Omniture.
 */
public class TelemundoAnalytics {
    /**
     * Built eagerly when the class loads. This means TelemundoApplication.get() must already
     * return the application at that point.
     */
    protected static TelemundoAnalytics instance = new TelemundoAnalytics();
    protected OmnitureAnalyticsManager oam = null;

    /**
     * The singleton to be used for all references to the Telemundo Analytics
     *
     * @return the singleton instance
     */
    public static TelemundoAnalytics get() {
        return instance;
    }

    /**
     * configures singleton for analytics tracking
     *
     * @param ctxt the context to use for the analytics
     */
    public static void configureAnalytics(Context ctxt) {
        // Only passes the context to the Adobe Config; the singleton and its manager are created
        // independently of this call.
        Config.setContext(ctxt);
    }

    protected TelemundoAnalytics() {
        oam = new OmnitureAnalyticsManager(TelemundoApplication.get());
    }

    /**
     * tracks an event with the currently loaded managers
     *
     * @param eventName the name of the event
     * @param eventLabel the event label
     */
    public void trackEvent(String eventName, String eventLabel) {
        // Events with a null name are dropped. A null label is allowed and is sent as an empty
        // string.
        if (eventName != null) {
            System.err.println("eventId " + (eventName == null ? "(null)" : eventName) + ", label " + (eventLabel == null ? "(null)" : eventLabel));
            oam.trackEvent(eventName, eventLabel);
        }
    }

    /**
     * tracks a custom event with the currently loaded managers
     *
     * @param eventName the name of the event
     * @param customData the custom data to send
     */
    public void trackCustomEvent(String eventName, Map<String, String> customData) {
        // customData is passed straight through and must not be null.
        oam.trackEvent(eventName, customData);
    }

    /**
     * tracks a section with the currently loaded managers
     *
     * @param ctxt the context to use when tracking
     * @param section the section to track
     * @param subsection the sub section to track
     * @param label the label to use
     */
    public void trackSection(Context ctxt, String section, String subsection, String label) {
        // A null section suppresses tracking; a null subsection or label is sent as an empty
        // string.
        if (section != null) {
            System.err.println("Section: " + section + ", subsection " + (subsection == null ? "(null)" : subsection) + ", label " + (label == null ? "(null)" : label));
            oam.track(section, subsection, label);
        }
    }

    /**
     * call with any fragment so that it reports any intrinsic analytics
     * that it could find
     *
     * @param frag the frag to track
     */
    public void trackFragmentAnalytics(Fragment frag) {
        String analyticsSection = TelemundoUtils.getFragmentAnalyticsSection(frag);
        String analyticsSubSection = TelemundoUtils.getFragmentAnalyticsSubSection(frag);
        String analyticsLabel = TelemundoUtils.getFragmentAnalyticsLabel(frag);
        Map<String, String> customParams = TelemundoUtils.getCustomAnalyticsParameters(frag);

        // Unlike trackSection, this sends even when the fragment has no section. customParams may
        // be null here.
        oam.track(analyticsSection, analyticsSubSection, analyticsLabel, customParams);
    }
}
