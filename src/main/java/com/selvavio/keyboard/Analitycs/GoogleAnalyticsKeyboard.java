package com.selvavio.keyboard.Analitycs;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the keyboard's screen views and events. No analytics library is bundled, so each hit is
 * written to the log and the most recent hits are kept so they can be read back.
 *
 * A screen view is kept as "view/<screen>" and an event as "event/<category>/<action>".
 */
public class GoogleAnalyticsKeyboard {

    private static final String TAG = "KeyboardAnalytics";
    /**
     * Older hits are dropped once this many are kept.
     */
    private static final int MAX_HITS = 100;

    private static GoogleAnalyticsKeyboard instance;

    private final List<String> lastHits = new ArrayList<>();

    /**
     * One instance serves every caller; the context is not needed by the log.
     */
    public static synchronized GoogleAnalyticsKeyboard getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalyticsKeyboard();
        }
        return instance;
    }

    public void sendViewTrack(String screenName) {
        Log.i(TAG, "screen view: " + screenName);
        keep("view/" + screenName);
    }

    public void sendEventTrack(String category, String action) {
        Log.i(TAG, "event: " + category + " / " + action);
        keep("event/" + category + "/" + action);
    }

    /**
     * A copy of the kept hits, oldest first.
     */
    public synchronized List<String> getLastHits() {
        return new ArrayList<>(lastHits);
    }

    private synchronized void keep(String hit) {
        lastHits.add(hit);
        if (lastHits.size() > MAX_HITS) {
            lastHits.remove(0);
        }
    }
}
