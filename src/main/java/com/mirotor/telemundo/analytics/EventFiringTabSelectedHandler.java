package com.mirotor.telemundo.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tabcontroller.OnTabSelected;

/**
 * This class handles tab selections in ModelViewControllers by firing
 * analytics events. When a tab is selected, it fires off a notification
 * of that selection.
 */
public class EventFiringTabSelectedHandler implements OnTabSelected {
    /**
     * The event label for the selection event
     */
    protected String eventLabel = null;
    /**
     * The event name for the selection
     */
    protected String eventName = null;

    /**
     * instantiates the empty EventFiringTabSelectedHandler
     */
    public EventFiringTabSelectedHandler() {
    }

    /**
     * instantiates the EventFiringTabSelectedHandler with the given
     * name and label
     *
     * @param name the name
     * @param label the label for the name
     */
    public EventFiringTabSelectedHandler(String name, String label) {
        eventName = name;
        eventLabel = label;
    }

    /**
     * The keys written here must match the ones read in debundle, so a restored handler fires the
     * same event.
     */
    @Override
    public Bundle bundle() {
        Bundle bundle = new Bundle();

        bundle.putString("eventName", eventName);
        bundle.putString("eventLabel", eventLabel);

        return bundle;
    }

    @Override
    public void debundle(Bundle bundle) {
        // A key missing from the bundle leaves its field null, and a null event name turns
        // tracking off for this handler.
        eventName = bundle.getString("eventName");
        eventLabel = bundle.getString("eventLabel");
    }

    @Override
    public boolean onTabSelected(Context ctxt, String title, Fragment fragment) {
        // Without an event name nothing is sent; true is returned either way.
        if (eventName != null) {
            TelemundoAnalytics.get().trackEvent(eventName, eventLabel);
        }

        return true;
    }
}
