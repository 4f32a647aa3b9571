package com.ixdenor.analytics.mobile.tel;

import android.app.Application;
import android.support.annotation.UiThread;

/**
 * MoatAnalytics is a singleton for global controls in the SDK;
 * the singleton is accessed via <code>MoatAnalytics.getInstance()</code>.
 */
public abstract class MoatAnalytics {

    private static MoatAnalytics instance = null;

    /**
     * Gets an instance of the Moat Analytics SDK for controlling global state.
     *
     * @return An instance of Moat Analytics.
     */
    synchronized public static MoatAnalytics getInstance() {
        // Creation happens under the class lock, so concurrent first calls share one instance.
        if (instance == null) {
            try {
                instance = new MoatAnalyticsImpl();
            } catch (Exception e) {
                MoatErrorReporter.reportException(e);
                // If construction throws, the NoOp implementation is cached instead. Callers
                // always receive a non-null instance, and construction is never retried.
                instance = new com.ixdenor.analytics.mobile.tel.NoOp.MoatAnalytics();
            }
        }
        return instance;
    }

    public abstract void start(Application application);

    public abstract void start(MoatOptions options, Application application);

    /**
     * Prepares tracking of a native display ad.
     */
    @UiThread
    public abstract void prepareNativeDisplayTracking(String tracker);

}
