// Stand-in for a missing internal of the vendored ad-viewability tracker (com.ixdenor.analytics.mobile.tel):
// BaseTracker, what the web ad tracker and the video tracker share. A tracker starts only while the SDK is
// started (AnalyticsStatus ON) and it has a view; it keeps its start, stop and events in memory (getEvents),
// logs them, tells its TrackerListener, and is listed in TrackerRegistry once started.
package com.ixdenor.analytics.mobile.tel;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseTracker {
    private static final String TAG = "MoatTracker";
    private static final AtomicInteger lastId = new AtomicInteger();

    final String trackerId;
    boolean started;
    private boolean stopped;
    private WeakReference<View> viewRef;
    private TrackerListener listener;
    private final List<String> events = new ArrayList<>();

    BaseTracker(String kind, View view) {
        this.trackerId = kind + "-" + lastId.incrementAndGet();
        this.viewRef = new WeakReference<>(view);
    }

    public boolean isActive() {
        return started && !stopped;
    }

    public View getView() {
        return viewRef.get();
    }

    void setView(View view) {
        viewRef = new WeakReference<>(view);
    }

    /** What this tracker recorded, oldest first. */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    /** The tracked view's own window is used, so the activity is not needed. */
    @Deprecated
    public void setActivity(Activity activity) {
    }

    synchronized void record(String event) {
        events.add(event);
        DebugLog.log(3, TAG, this, trackerId + ": " + event);
    }

    final boolean begin() {
        if (started) {
            return isActive();
        }
        String failure = AnalyticsStatus.getInstance().state != AnalyticsStatus.State.ON ? "Moat Analytics is not started"
                : getView() == null ? "No view to track" : null;
        if (failure != null) {
            record("failed to start: " + failure);
            if (listener != null) {
                listener.onTrackingFailedToStart(failure);
            }
            return false;
        }
        started = true;
        TrackerRegistry.getInstance().register(this);
        record("started");
        if (listener != null) {
            listener.onTrackingStarted("Tracking started: " + trackerId);
        }
        return true;
    }

    final void end() {
        if (!isActive()) {
            return;
        }
        stopped = true;
        record("stopped");
        if (listener != null) {
            listener.onTrackingStopped("Tracking stopped: " + trackerId);
        }
    }

    @Override
    public String toString() {
        return trackerId;
    }
}
