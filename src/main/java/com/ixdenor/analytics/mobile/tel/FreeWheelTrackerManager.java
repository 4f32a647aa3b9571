/*
 * Connects FreeWheel ad-context events to ReactiveVideoTracker objects, keeping one tracker per ad
 * under a "slotId:adId" key. init builds the table from FreeWheel event names to MoatAdEventType
 * values and registers both listeners, and stop unregisters them and drops the maps, so init must
 * come first. The slot listener records the slot's base view when a slot starts and creates a
 * tracker for its first ad; when the slot ends, it removes the map entries for that slot's ads.
 * The ad listener converts mapped playback events and dispatches them to the matching tracker,
 * creating one on impression if none exists. createTracker builds trackers only while analytics is
 * ON, reading identifier fields from the ad's "moat" parameter.
 */
package com.ixdenor.analytics.mobile.tel;

import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.extension.IExtension;

final class FreeWheelTrackerManager implements IExtension {
    private static final String TAG = "FWTrackerManager";
    private IAdContext adContext;
    private final IEventListener adEventListener = new AdEventListener();
    private IConstants constants;
    /**
     * Keys are FreeWheel event type strings, and they are also the exact set of events
     * adEventListener is registered for, so stop iterates the same keys to unregister it.
     */
    private HashMap<String, MoatAdEventType> eventTypeMap;
    private final IEventListener slotEventListener = new SlotEventListener();
    /**
     * Holds the base view of the most recently started slot, or the replacement view found during
     * playback; createTracker reads it as the tracker's target view, and being weak it does not
     * keep the view from being collected.
     */
    private WeakReference<ViewGroup> slotViewRef;
    /**
     * Keys are built with the same "%s:%d" format in three places, e.g. slot "pre1" with ad 42
     * gives "pre1:42"; all three must stay identical or lookups miss.
     */
    private HashMap<String, ReactiveVideoTracker> trackers;

    class SlotEventListener implements IEventListener {
        SlotEventListener() {
        }

        @Override
        public final void run(IEvent event) {
            try {
                final String type = event.getType();
                // The slot's custom id from the event data is used both to look up the slot and as
                // the first half of every tracker key.
                String slotId = (String) event.getData().get(FreeWheelTrackerManager.this.constants.INFO_KEY_CUSTOM_ID());
                ISlot slot = FreeWheelTrackerManager.this.adContext.getSlotByCustomId(slotId);
                ArrayList<IAdInstance> playedAds = slot.getAdInstances();
                // One listener instance is registered for both slot events, so the event type
                // decides the branch.
                if (type.equals(FreeWheelTrackerManager.this.constants.EVENT_SLOT_STARTED())) {
                    DebugLog.log(Log.DEBUG, FreeWheelTrackerManager.TAG, FreeWheelTrackerManager.this, "Received slot started event for slotId " + slotId);
                    // The view must be stored before createTracker runs, because createTracker
                    // passes slotViewRef.get() to trackVideoAd as the view to measure.
                    FreeWheelTrackerManager.this.slotViewRef = new WeakReference<>(slot.getBase());
                    if (!playedAds.isEmpty()) {
                        // Only the first ad instance gets a tracker here; later ads in the slot
                        // get theirs when their impression event reaches AdEventListener.
                        FreeWheelTrackerManager.this.createTracker(playedAds.get(0), slotId);
                    }
                } else if (type.equals(FreeWheelTrackerManager.this.constants.EVENT_SLOT_ENDED())) {
                    DebugLog.log(Log.DEBUG, FreeWheelTrackerManager.TAG, FreeWheelTrackerManager.this, "Received slot ended event for slotId " + slotId);
                    // On slot end, each ad in the slot has its key rebuilt and its map entry
                    // removed; the tracker objects themselves receive no call here.
                    Iterator iterator = playedAds.iterator();
                    while (iterator.hasNext()) {
                        String trackerKey = String.format(Locale.ROOT, "%s:%d", slotId, ((IAdInstance) iterator.next()).getAdId());
                        ReactiveVideoTracker tracker = FreeWheelTrackerManager.this.trackers.get(trackerKey);
                        if (tracker != null) {
                            FreeWheelTrackerManager.this.trackers.remove(trackerKey);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while handling the event is reported here rather than propagating
                // into FreeWheel's event dispatch.
                MoatErrorReporter.reportException(e);
            }
        }
    }

    class AdEventListener implements IEventListener {
        AdEventListener() {
        }

        @Override
        public final void run(IEvent event) {
            try {
                DebugLog.log(Log.DEBUG, FreeWheelTrackerManager.TAG, FreeWheelTrackerManager.this, "Received playback event of type " + event.getType());
                // Event types absent from eventTypeMap give null and are ignored without further
                // work.
                MoatAdEventType moatEventType = FreeWheelTrackerManager.this.eventTypeMap.get(event.getType());
                if (moatEventType != null) {
                    DebugLog.log(Log.DEBUG, FreeWheelTrackerManager.TAG, FreeWheelTrackerManager.this, "Mapped to Moat event of type " + moatEventType.toString());
                    AbstractMap<String, Object> eventData = event.getData();
                    String slotId = (String) eventData.get(FreeWheelTrackerManager.this.constants.INFO_KEY_CUSTOM_ID());
                    Integer adId = (Integer) eventData.get(FreeWheelTrackerManager.this.constants.INFO_KEY_AD_ID());
                    String trackerKey = String.format(Locale.ROOT, "%s:%d", slotId, adId);
                    ReactiveVideoTracker tracker = FreeWheelTrackerManager.this.trackers.get(trackerKey);
                    if (tracker != null) {
                        ViewGroup playerView = FreeWheelTrackerManager.this.adContext.getSlotByCustomId(slotId).getBase();
                        // Compares by identity with the stored view; if the slot's base view was
                        // replaced, or the weak reference has been cleared, the tracker is
                        // retargeted and the stored reference updated.
                        if (playerView != FreeWheelTrackerManager.this.slotViewRef.get()) {
                            DebugLog.log(Log.DEBUG, FreeWheelTrackerManager.TAG, FreeWheelTrackerManager.this, "View has changed. Updating to new view reference.");
                            FreeWheelTrackerManager.this.slotViewRef = new WeakReference<>(playerView);
                            tracker.changeTargetView(playerView);
                        }
                        DebugLog.log(Log.DEBUG, FreeWheelTrackerManager.TAG, FreeWheelTrackerManager.this, String.format(Locale.ROOT, "Dispatching playback event to tracker for slotId %s / adId %d", slotId, adId));
                        // FreeWheel events carry no playhead position here, so every dispatched
                        // event uses MoatAdEvent.DEFAULT_PLAYHEAD.
                        tracker.dispatchEvent(new MoatAdEvent(moatEventType, MoatAdEvent.DEFAULT_PLAYHEAD));
                    } else if (moatEventType == MoatAdEventType.AD_EVT_START) {
                        // createTracker returns nothing and creates nothing while analytics is
                        // off, so the map is read again and the start event is dispatched only if
                        // a tracker now exists.
                        FreeWheelTrackerManager.this.createTracker((IAdInstance) eventData.get("adInstance"), slotId);
                        tracker = FreeWheelTrackerManager.this.trackers.get(trackerKey);
                        if (tracker != null) {
                            tracker.dispatchEvent(new MoatAdEvent(moatEventType, MoatAdEvent.DEFAULT_PLAYHEAD));
                        }
                    } else {
                        DebugLog.log(Log.DEBUG, FreeWheelTrackerManager.TAG, FreeWheelTrackerManager.this, String.format(Locale.ROOT, "No tracker for slotId %s / adId %d", slotId, adId));
                    }
                }
            } catch (Exception e) {
                MoatErrorReporter.reportException(e);
            }
        }
    }

    FreeWheelTrackerManager() {
    }

    @Override
    public final void init(IAdContext adContext) {
        DebugLog.log(Log.DEBUG, TAG, this, "Initializing with context " + adContext.toString());
        DebugLog.log(Log.DEBUG, TAG, this, "FreeWheel version is 6.19.0.0-dfa3591e-201711132227");
        DebugLog.logPrefixed("[SUCCESS] ", "Moat FreeWheel extension loaded");
        this.adContext = adContext;
        this.constants = adContext.getConstants();
        this.trackers = new HashMap<>();
        this.eventTypeMap = new HashMap<>();
        // Impression maps to start, pause to paused, resume to playing, and an ad error to
        // stopped; this table alone decides which playback events are listened to.
        this.eventTypeMap.put(this.constants.EVENT_AD_IMPRESSION(), MoatAdEventType.AD_EVT_START);
        this.eventTypeMap.put(this.constants.EVENT_AD_FIRST_QUARTILE(), MoatAdEventType.AD_EVT_FIRST_QUARTILE);
        this.eventTypeMap.put(this.constants.EVENT_AD_MIDPOINT(), MoatAdEventType.AD_EVT_MID_POINT);
        this.eventTypeMap.put(this.constants.EVENT_AD_THIRD_QUARTILE(), MoatAdEventType.AD_EVT_THIRD_QUARTILE);
        this.eventTypeMap.put(this.constants.EVENT_AD_COMPLETE(), MoatAdEventType.AD_EVT_COMPLETE);
        this.eventTypeMap.put(this.constants.EVENT_AD_PAUSE(), MoatAdEventType.AD_EVT_PAUSED);
        this.eventTypeMap.put(this.constants.EVENT_AD_RESUME(), MoatAdEventType.AD_EVT_PLAYING);
        this.eventTypeMap.put(this.constants.EVENT_ERROR(), MoatAdEventType.AD_EVT_STOPPED);
        DebugLog.log(Log.DEBUG, TAG, this, "Setting listeners for FW slot events");
        // The same slot listener handles both start and end events.
        this.adContext.addEventListener(this.constants.EVENT_SLOT_STARTED(), this.slotEventListener);
        this.adContext.addEventListener(this.constants.EVENT_SLOT_ENDED(), this.slotEventListener);
        // This must follow the map setup above, since registration iterates the map's keys.
        registerAdEventListeners();
    }

    @Override
    public final void stop() {
        DebugLog.log(Log.DEBUG, TAG, this, "Stopping");
        DebugLog.log(Log.DEBUG, TAG, this, "Un-setting FW slot event listeners");
        this.adContext.removeEventListener(this.constants.EVENT_SLOT_STARTED(), this.slotEventListener);
        this.adContext.removeEventListener(this.constants.EVENT_SLOT_ENDED(), this.slotEventListener);
        DebugLog.log(Log.DEBUG, TAG, this, "Un-setting FW ad event listeners");
        // Unregistering relies on the map's keys, so this loop must run before eventTypeMap is set
        // to null below.
        for (String eventType : this.eventTypeMap.keySet()) {
            this.adContext.removeEventListener(eventType, this.adEventListener);
        }
        // With the maps cleared, init has to run again before the manager can be reused.
        this.trackers = null;
        this.eventTypeMap = null;
    }

    private void registerAdEventListeners() {
        DebugLog.log(Log.DEBUG, TAG, this, "Setting listeners for FW ad events");
        for (String eventType : this.eventTypeMap.keySet()) {
            this.adContext.addEventListener(eventType, this.adEventListener);
        }
    }

    private void createTracker(IAdInstance adInstance, String slotId) {
        // When analytics is not ON, nothing is added to trackers and only a log line is written.
        if (AnalyticsStatus.getInstance().state == AnalyticsStatus.State.ON) {
            DebugLog.log(Log.DEBUG, TAG, this, String.format("Creating tracker for ad %s", adInstance.getAdId()));
            String trackerKey = String.format(Locale.ROOT, "%s:%d", slotId, adInstance.getAdId());
            // The tracker goes into the map before trackVideoAd, so events arriving afterwards can
            // find it by key.
            ReactiveVideoTracker tracker = new ReactiveVideoTrackerImpl("MOAT_PARTNER_CODE");
            this.trackers.put(trackerKey, tracker);
            String moatString = (String) adInstance.getParameter("moat");
            // The "moat" parameter is a semicolon-separated list; if it is missing, the empty
            // array falls through to the placeholder branch.
            String[] adValues = moatString != null ? moatString.split(";") : new String[0];
            AbstractMap<String, String> adIds = new HashMap<>();
            // With nine or more fields, e.g. "a;b;c;d;e;f;g;h;i", the result is zMoatFWNID=a,
            // level1..level4=b..e, zMoatSEID=f, zMoatASID=g, slicer1=h, slicer2=i, and any extra
            // fields are ignored.
            if (adValues.length >= 9) {
                adIds.put("level1", adValues[1]);
                adIds.put("level2", adValues[2]);
                adIds.put("level3", adValues[3]);
                adIds.put("level4", adValues[4]);
                adIds.put("slicer1", adValues[7]);
                adIds.put("slicer2", adValues[8]);
                adIds.put("zMoatFWNID", adValues[0]);
                adIds.put("zMoatSEID", adValues[5]);
                adIds.put("zMoatASID", adValues[6]);
                adIds.put("moatParam", moatString);
                adIds.put("method", "creativeXML");
            } else if (adValues.length >= 7) {
                adIds.put("level1", adValues[1]);
                adIds.put("level2", adValues[2]);
                adIds.put("level3", adValues[3]);
                adIds.put("level4", adValues[4]);
                adIds.put("slicer1", adValues[5]);
                adIds.put("slicer2", adValues[6]);
                adIds.put("zMoatFWNID", adValues[0]);
                adIds.put("moatParam", moatString);
                adIds.put("method", "creativeXML");
            } else {
                adIds.put("level1", "-");
                adIds.put("level2", "-");
                adIds.put("level3", "-");
                adIds.put("level4", "-");
                adIds.put("slicer1", "-");
                adIds.put("slicer2", "-");
                adIds.put("zMoatFWNID", "-");
                adIds.put("moatParam", "-");
                adIds.put("method", "-");
            }
            adIds.put("fwVersion", "6.19.0.0-dfa3591e-201711132227");
            // Duration in seconds is converted to whole milliseconds by truncation, e.g. 15.5
            // becomes 15500; the view is whatever slotViewRef holds, which may be null.
            tracker.trackVideoAd(adIds, (int) (adInstance.getDuration() * 1000.0d), this.slotViewRef.get());
            return;
        }
        DebugLog.log(Log.DEBUG, TAG, this, String.format("Moat Analytics is off, can't create tracker for ad %s", adInstance.getAdId()));
    }
}
