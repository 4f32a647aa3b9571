/*
 * Connects one WebView to a weakly held set of BaseTracker objects and drives them by evaluating
 * JavaScript in it. The constructor builds a JSON device and app payload, formats it into a
 * script, checks the WebView, registers two local broadcast receivers, injects the payload and
 * registers with TrackerRegistry. Until close() sets the closed flag, scripts from sendOrQueue and
 * reportError are only recorded and postMessage strings are queued. close() replays the recorded
 * scripts, and flushQueue sends queued strings in one batch. Page-check broadcasts run
 * checkPageLoaded, which re-runs each active tracker's script or calls shutdown when the page is
 * lost. Once shutdown sets disposed, later script evaluation and queueing are dropped.
 */
package com.ixdenor.analytics.mobile.tel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

final class WebViewTracker {
    // Static counters stepped along the control flow.
    static int sNextIndex = 0;
    static int sTempIndex = 1;
    // Key and data for the encoded string constants.
    private static long sDecodeKey = 4612109804879781606L;
    private static char[] sEncodedChars = {};
    int eventCount = 0;
    /**
     * Set once checkPageLoaded sees a non-null URL. After that, a null URL counts as the page
     * being lost, while before it a null URL is only a page still loading.
     */
    private boolean pageLoaded = false;
    /**
     * Only gates the one-time debug log in injectScript; the payload script itself is evaluated on
     * every call.
     */
    private boolean scriptInjected = false;
    /**
     * While false, scripts are recorded and messages queued instead of evaluated. compareAndSet in
     * close lets only the first call replay the recorded scripts.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    boolean ready = false;
    boolean unregistered = false;
    /**
     * Set only by shutdown and never reset here. Once true, evaluate drops scripts, postMessage
     * drops messages, endTracking does nothing and checkPageLoaded returns early.
     */
    private boolean disposed = false;
    /**
     * Reinjects the payload on every broadcast. The first broadcast more than 30000 ms after
     * construction still injects, then unregisters this receiver, so reinjection stops after about
     * 30 seconds.
     */
    private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                WebViewTracker.this.injectScript();
            } catch (Exception exception) {
                // Reported rather than rethrown, so the 30-second check below still runs after a
                // failed injection.
                MoatErrorReporter.report(exception);
            }
            if (System.currentTimeMillis() - WebViewTracker.this.startTime > 30000L) {
                WebViewTracker.this.unregisterReceivers();
            }
        }
    };
    /**
     * Drives checkPageLoaded. unregisterReceivers leaves this receiver in place; only shutdown
     * removes it, so page checks outlive the init phase.
     */
    private final BroadcastReceiver pageCheckReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                WebViewTracker.this.checkPageLoaded();
            } catch (Exception exception) {
                MoatErrorReporter.report(exception);
            }
        }
    };
    /**
     * Weak so this object does not keep the WebView alive. Each use calls get() again because the
     * referent can be cleared at any time.
     */
    @NonNull
    private final WeakReference<WebView> webViewRef;
    /**
     * One of the TrackerState values. STATE_IDLE selects a different metadata flag, and
     * STATE_ACTIVE makes endTracking release just one tracker instead of shutting everything down.
     */
    private final int sessionMode;
    /**
     * FIFO of JSON strings from postMessage, drained and then cleared by flushQueue.
     */
    private final LinkedList<String> pendingMessages;
    /**
     * Formatted scripts recorded before close, capped by recordMessage at 50 entries.
     */
    private final List<String> recentMessages;
    /**
     * Used as a weak set. Keys drop out once a tracker is collected, and the empty-string values
     * are never read.
     */
    private final Map<BaseTracker, String> trackers;
    private final long startTime;
    /**
     * Payload script built once in the constructor and re-evaluated on each injectScript call.
     */
    private final String deviceInfo;

    /**
     * Order matters: deviceInfo must exist before injectScript, and checkWebView throws before any
     * receiver or registry registration. A missing WebView or disabled JavaScript therefore leaves
     * nothing registered.
     */
    WebViewTracker(WebView webView, int mode) throws MoatErrorReporter {
        this.webViewRef = new WeakReference<WebView>(webView);
        this.sessionMode = mode;
        this.pendingMessages = new LinkedList<String>();
        this.recentMessages = new ArrayList<String>();
        this.trackers = new WeakHashMap<BaseTracker, String>();
        this.startTime = System.currentTimeMillis();
        String str = buildMetadata();
        this.deviceInfo = String.format(decode('\u990c', 2151, 0).intern(), str);
        checkWebView(decode('\0', 10, 2151).intern());
        IntentFilter intentFilter = new IntentFilter(decode('\0', 15, 2161).intern());
        IntentFilter intentFilter1 = new IntentFilter(decode('\0', 16, 2176).intern());
        // Receivers are registered before the first injection; registering with TrackerRegistry
        // comes last, only once the checks have passed.
        LocalBroadcastManager.getInstance(MoatUtil.getContext()).registerReceiver(this.initReceiver, intentFilter);
        LocalBroadcastManager.getInstance(MoatUtil.getContext()).registerReceiver(this.pageCheckReceiver, intentFilter1);
        injectScript();
        TrackerRegistry.getInstance().register(MoatUtil.getContext(), this);
        DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\ufb6e', 31, 2208).intern());
    }

    final void addTracker(BaseTracker tracker) {
        DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this,
                new StringBuilder().append(decode('\0', 14, 2239).intern()).append(tracker.trackerId).toString());
        // Adding the same tracker twice keeps a single map entry.
        this.trackers.put(tracker, "");
        sTempIndex = (sNextIndex + 3) % 128;
    }

    /**
     * Before close, the script is recorded, where older entries may be trimmed, and close replays
     * it later. After close, it is evaluated right away.
     */
    final void sendOrQueue(String message) {
        String script = String.format(decode('\ufcea', 65, 2253).intern(), message);
        if (!this.closed.get()) {
            recordMessage(script);
            sNextIndex = (sTempIndex + 27) % 128;
            return;
        }
        sTempIndex = (sNextIndex + 91) % 128;
        evaluate(script);
    }

    final void reportError(String message) {
        DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this,
                new StringBuilder().append(decode('\ucf56', 25, 2318).intern()).append(message).toString());
        // Same routing as sendOrQueue but with a different template: recorded before close,
        // evaluated directly afterwards.
        String script = String.format(decode('\u6e24', 65, 2343).intern(), message);
        if (this.closed.get()) {
            sTempIndex = (sNextIndex + 49) % 128;
            evaluate(script);
            return;
        }
        recordMessage(script);
    }

    /**
     * Only the first call unregisters receivers and replays the recorded scripts in their original
     * order. The per-tracker loop below runs on every call, evaluating one script for each tracker
     * whose isActive() is true.
     */
    final void close() {
        DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\uc16e', 12, 2408).intern());
        if (this.closed.compareAndSet(false, true)) {
            DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\0', 23, 2420).intern());
            unregisterReceivers();
            for (String str : this.recentMessages) {
                evaluate(str);
            }
            // Cleared after replay so a second close cannot run the same scripts again.
            this.recentMessages.clear();
        }
        for (Map.Entry<BaseTracker, String> entry : this.trackers.entrySet()) {
            sNextIndex = (sTempIndex + 87) % 128;
            BaseTracker tracker = entry.getKey();
            if (tracker.isActive()) {
                sNextIndex = (sTempIndex + 99) % 128;
                evaluate(String.format(decode('\0', 67, 2443).intern(), tracker.trackerId));
            }
        }
    }

    /**
     * checkWebView runs first, so if the WebView is gone or JavaScript is off nothing is evaluated
     * or stopped. The tracker stays in the trackers map either way.
     */
    final void unregisterTracker(BaseTracker tracker) throws MoatErrorReporter {
        checkWebView(decode('\0', 13, 2510).intern());
        DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this,
                new StringBuilder().append(decode('\0', 28, 2523).intern()).append(tracker.trackerId).toString());
        evaluate(String.format(decode('\0', 67, 2443).intern(), tracker.trackerId));
        TrackerRegistry.getInstance().stopTracking(MoatUtil.getContext(), tracker);
        sTempIndex = (sNextIndex + 103) % 128;
    }

    /**
     * A checkWebView failure is caught and held so the cleanup below still runs, and it is
     * rethrown only at the end. Failures while evaluating the end script are logged and swallowed.
     * The whole method does nothing once disposed.
     */
    final void endTracking(BaseTracker tracker) throws MoatErrorReporter {
        MoatErrorReporter error = null;
        if (!this.disposed) {
            try {
                checkWebView(decode('\0', 12, 2551).intern());
                try {
                    DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this,
                            new StringBuilder().append(decode('\0', 26, 2563).intern()).append(tracker.trackerId).toString());
                    evaluate(String.format(decode('\0', 67, 2589).intern(), tracker.trackerId));
                    sNextIndex = (sTempIndex + 67) % 128;
                } catch (Exception exception) {
                    DebugLog.logError(decode('\uffda', 16, 2192).intern(), this, decode('\u8ec0', 25, 2656).intern(), exception);
                }
            } catch (MoatErrorReporter exception) {
                error = exception;
            }
            // In STATE_ACTIVE only this tracker is released; in any other mode shutdown releases
            // all trackers and empties the map.
            if (this.sessionMode == TrackerState.STATE_ACTIVE) {
                releaseTracker(tracker);
                sTempIndex = (sNextIndex + 3) % 128;
            } else {
                shutdown();
            }
            // After shutdown the map is already empty, so this removal then has no effect.
            this.trackers.remove(tracker);
        }
        if (error != null) {
            sNextIndex = (sTempIndex + 71) % 128;
            throw error;
        }
    }

    /**
     * Skipped when the config status is DISABLED. Any exception is logged, so callers such as the
     * constructor and initReceiver are not interrupted.
     */
    private void injectScript() {
        MoatConfig config = MoatConfig.getInstance();
        try {
            if (config.status == MoatConfig.Status.DISABLED) {
                sTempIndex = (sNextIndex + 29) % 128;
                return;
            }
            if (!this.scriptInjected) {
                sTempIndex = (sNextIndex + 25) % 128;
                DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\u6679', 70, 2681).intern());
                this.scriptInjected = true;
            }
            evaluate(this.deviceInfo);
        } catch (Exception exception) {
            DebugLog.logError(decode('\uffda', 16, 2192).intern(), this, decode('\u6c21', 78, 2751).intern(), exception);
        }
    }

    /**
     * Returns true or throws, never false. The action string is added to the error log to show
     * which call found the problem.
     */
    private boolean checkWebView(String action) throws MoatErrorReporter {
        sNextIndex = (sTempIndex + 31) % 128;
        WebView webView = this.webViewRef.get();
        if (webView == null) {
            DebugLog.log(Log.ERROR, decode('\uffda', 16, 2192).intern(), this,
                    new StringBuilder().append(decode('\0', 23, 3011).intern()).append(action).toString());
            throw new MoatErrorReporter(decode('\u9ebc', 15, 3034).intern());
        }
        if (!webView.getSettings().getJavaScriptEnabled()) {
            DebugLog.log(Log.ERROR, decode('\uffda', 16, 2192).intern(), this,
                    new StringBuilder().append(decode('\0', 54, 3049).intern()).append(action).toString());
            throw new MoatErrorReporter(decode('\ua0a5', 40, 3103).intern());
        }
        sNextIndex = (sTempIndex + 25) % 128;
        return true;
    }

    /**
     * Gathers app, device and Build fields into a map and serializes it with JSONObject. Any
     * exception yields a fixed fallback string instead, so the constructor always gets a value.
     */
    private String buildMetadata() {
        try {
            MoatUtil.AppData appData = MoatUtil.getAppData();
            MoatUtil.DeviceData deviceData = MoatUtil.getDeviceData();
            Map<String, String> hashMap = new HashMap<String, String>();
            decode('\ue5d0', 40, 3143).intern();
            decode('\0', 3, 3183).intern();
            decode('\0', 5, 3186).intern();
            String appName = appData.getAppName();
            String appVersion = appData.getAppVersion();
            String appId = appData.getAppId();
            String sdkVersion = Integer.toString(Build.VERSION.SDK_INT);
            String deviceId = MoatUtil.getDeviceId();
            String modeFlag;
            // Each flag is one of two one-character constants. Note the pairing: STATE_IDLE takes
            // the same constant that debuggable, simulator and disabled devices do not.
            if (this.sessionMode == TrackerState.STATE_IDLE) {
                modeFlag = decode('\ub62d', 1, 3191).intern();
            } else {
                modeFlag = decode('\0', 1, 3192).intern();
            }
            String debugFlag;
            if (deviceData.debuggable) {
                sTempIndex = (sNextIndex + 7) % 128;
                debugFlag = decode('\0', 1, 3192).intern();
            } else {
                debugFlag = decode('\ub62d', 1, 3191).intern();
            }
            String simulatorFlag = deviceData.simulator ? decode('\0', 1, 3192).intern() : decode('\ub62d', 1, 3191).intern();
            String enabledFlag;
            // Picks the constant that debuggable and simulator use when the SDK reports itself not
            // enabled.
            if (!((MoatAnalyticsImpl) MoatAnalytics.getInstance()).isEnabled()) {
                enabledFlag = decode('\0', 1, 3192).intern();
            } else {
                sTempIndex = (sNextIndex + 49) % 128;
                enabledFlag = decode('\ub62d', 1, 3191).intern();
            }
            hashMap.put(decode('\u09f4', 11, 3193).intern(), decode('\ue5d0', 40, 3143).intern());
            hashMap.put(decode('\u4899', 7, 3204).intern(), appName);
            hashMap.put(decode('\uc741', 9, 3211).intern(), decode('\0', 3, 3183).intern());
            hashMap.put(decode('\0', 7, 3220).intern(), decode('\0', 5, 3186).intern());
            hashMap.put(decode('\ub0fd', 8, 3227).intern(), sdkVersion);
            hashMap.put(decode('\0', 8, 3235).intern(), modeFlag);
            hashMap.put(decode('\u9ff3', 5, 3243).intern(), appVersion);
            hashMap.put(decode('\0', 6, 3248).intern(), appId);
            hashMap.put(decode('\0', 7, 3254).intern(), deviceData.carrier);
            hashMap.put(decode('\0', 3, 3261).intern(), deviceData.carrierCode);
            hashMap.put(decode('\ua18f', 5, 3264).intern(), String.valueOf(deviceData.phoneType));
            hashMap.put(decode('\0', 7, 3269).intern(), Build.FINGERPRINT);
            hashMap.put(decode('\u8cb3', 10, 3276).intern(), Build.MODEL);
            hashMap.put(decode('\0', 8, 3286).intern(), Build.MANUFACTURER);
            hashMap.put(decode('\u75df', 10, 3294).intern(), Build.BRAND);
            hashMap.put(decode('\uca41', 12, 3304).intern(), Build.PRODUCT);
            hashMap.put(decode('\u6110', 9, 3316).intern(), Build.TAGS);
            hashMap.put(decode('\0', 2, 3325).intern(), simulatorFlag);
            hashMap.put(decode('\0', 2, 3327).intern(), debugFlag);
            hashMap.put(decode('\0', 15, 3329).intern(), enabledFlag);
            // The device id key is only added when an id exists. The other values are put
            // unchecked.
            if (deviceId != null) {
                hashMap.put(decode('\0', 4, 3344).intern(), deviceId);
            }
            // HashMap iteration order decides the key order in the JSON text, so it is not fixed.
            return new JSONObject(hashMap).toString();
        } catch (Exception exception) {
            return decode('\u2366', 2, 3348).intern();
        }
    }

    final void flushQueue(String name) throws MoatErrorReporter {
        DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\ue672', 18, 3350).intern());
        // Trims an oversized queue. For 250 messages: the first 10 are set aside, then
        // min(min(240/200, 10) + 200, 240) = 201 are dropped, and the 10 go back in front, leaving
        // 49. For exactly 200, all 190 after the first 10 are dropped, leaving 10.
        if (this.pendingMessages.size() >= 200) {
            // Keep the ten oldest messages, drop the next batch, then put the kept ones back in order.
            LinkedList<String> linkedList = new LinkedList<String>();
            for (int j = 0; j < 10; j++) {
                sNextIndex = (sTempIndex + 77) % 128;
                // addFirst reverses the saved 10, and the addFirst loop below reverses them again,
                // restoring their original order.
                linkedList.addFirst(this.pendingMessages.removeFirst());
            }
            int j = Math.min(Math.min(this.pendingMessages.size() / 200, 10) + 200, this.pendingMessages.size());
            for (int i = 0; i < j; i++) {
                sNextIndex = (sTempIndex + 71) % 128;
                this.pendingMessages.removeFirst();
                sNextIndex = (sTempIndex + 45) % 128;
            }
            for (String str : linkedList) {
                sTempIndex = (sNextIndex + 37) % 128;
                this.pendingMessages.addFirst(str);
            }
        }
        if (!this.pendingMessages.isEmpty()) {
            String template = decode('\ue828', 32, 3368).intern();
            StringBuilder stringBuilder = new StringBuilder();
            sTempIndex = (sNextIndex + 95) % 128;
            String separator = "";
            int count = 1;
            // count starts at 1, so at most 199 messages go into one batch.
            while (!this.pendingMessages.isEmpty() && count < 200) {
                sNextIndex = (sTempIndex + 63) % 128;
                count++;
                String message = this.pendingMessages.removeFirst();
                // A message that would push the batch past 2000 characters has already been
                // removed, and the clear() below drops it with the rest. For example, messages of
                // 1500 and 600 characters send only the first.
                if (stringBuilder.length() + message.length() > 2000) {
                    break;
                }
                sNextIndex = (sTempIndex + 115) % 128;
                stringBuilder.append(separator);
                stringBuilder.append(message);
                separator = decode('\u2dbc', 1, 3400).intern();
            }
            // The name and the joined messages fill the template, so the whole batch goes out in
            // one evaluation.
            evaluate(String.format(template, name, stringBuilder.toString()));
        }
        this.pendingMessages.clear();
    }

    /**
     * Dropped with a log once disposed. After close, the message is evaluated at once while the
     * WebView exists; otherwise it is queued for flushQueue, including after close if the WebView
     * is gone.
     */
    @UiThread
    final void postMessage(String name, JSONObject message) {
        sTempIndex = (sNextIndex + 5) % 128;
        if (this.disposed) {
            sTempIndex = (sNextIndex + 9) % 128;
            DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\u5174', 34, 3401).intern());
        } else {
            String str = message.toString();
            if (this.closed.get()) {
                sNextIndex = (sTempIndex + 19) % 128;
                if (this.webViewRef.get() != null) {
                    evaluate(String.format(decode('\u3534', 32, 3435).intern(), name, str));
                    return;
                }
            }
            this.pendingMessages.add(str);
        }
    }

    /**
     * Adding to a list of 50 first removes the oldest 25, leaving 26, so the list never exceeds
     * 50.
     */
    private void recordMessage(String script) {
        sNextIndex = (sTempIndex + 65) % 128;
        if (this.recentMessages.size() >= 50) {
            this.recentMessages.subList(0, 25).clear();
        }
        this.recentMessages.add(script);
        sNextIndex = (sTempIndex + 89) % 128;
    }

    /**
     * Does nothing once disposed or after the WebView is collected. API 19 and later use
     * evaluateJavascript without a result callback; older versions pass the same string to
     * loadUrl.
     */
    @UiThread
    private void evaluate(String script) {
        sNextIndex = (sTempIndex + 99) % 128;
        if (this.disposed) {
            DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\ue614', 30, 3467).intern());
            return;
        }
        if (this.webViewRef.get() != null) {
            sTempIndex = (sNextIndex + 103) % 128;
            DebugLog.logScript(decode('\uffda', 16, 2192).intern(), this, script);
            if (Build.VERSION.SDK_INT >= 19) {
                this.webViewRef.get().evaluateJavascript(script, null);
                return;
            }
            this.webViewRef.get().loadUrl(script);
        }
    }

    /**
     * Only removes initReceiver and the TrackerRegistry registration. It can run from
     * initReceiver, close and shutdown for the same instance.
     */
    private void unregisterReceivers() {
        sNextIndex = (sTempIndex + 121) % 128;
        DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\ua35a', 32, 3497).intern());
        TrackerRegistry.getInstance().unregister(this);
        LocalBroadcastManager.getInstance(MoatUtil.getContext()).unregisterReceiver(this.initReceiver);
        sTempIndex = (sNextIndex + 101) % 128;
    }

    /**
     * Null-guarded because checkPageLoaded can pass a null tracker through endTracking.
     */
    private void releaseTracker(BaseTracker tracker) {
        DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\0', 25, 3529).intern());
        if (tracker != null) {
            sTempIndex = (sNextIndex + 123) % 128;
            TrackerRegistry.getInstance().release(tracker);
            sNextIndex = (sTempIndex + 51) % 128;
        }
    }

    /**
     * disposed is set first so any evaluation during or after teardown is dropped.
     * pageCheckReceiver is removed last, here and nowhere else. Repeated calls repeat the
     * unregister and release steps.
     */
    final void shutdown() {
        DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\0', 11, 3554).intern());
        this.disposed = true;
        unregisterReceivers();
        sNextIndex = (sTempIndex + 33) % 128;
        for (Map.Entry<BaseTracker, String> entry : this.trackers.entrySet()) {
            sTempIndex = (sNextIndex + 103) % 128;
            releaseTracker(entry.getKey());
        }
        this.trackers.clear();
        LocalBroadcastManager.getInstance(MoatUtil.getContext()).unregisterReceiver(this.pageCheckReceiver);
    }

    /**
     * Tears down from the garbage collector's thread if nothing called shutdown earlier.
     * Exceptions are reported rather than thrown from finalize.
     */
    @Override
    protected final void finalize() throws Throwable {
        sTempIndex = (sNextIndex + 27) % 128;
        try {
            super.finalize();
            DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\0', 8, 3565).intern());
            shutdown();
        } catch (Exception exception) {
            MoatErrorReporter.report(exception);
            return;
        }
        sNextIndex = (sTempIndex + 45) % 128;
    }

    /**
     * Exits early when the config is disabled or the tracker is disposed. Otherwise it treats the
     * page as lost if the WebView was collected, or if a page had loaded and its URL is now null,
     * and shuts down in that case. Else it re-runs each active tracker's script. Any exception,
     * including one rethrown by endTracking, is reported and followed by shutdown.
     */
    private void checkPageLoaded() throws MoatErrorReporter {
        try {
            if (MoatConfig.getInstance().status == MoatConfig.Status.DISABLED) {
                return;
            }
            if (this.disposed) {
                DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\u5802', 35, 2829).intern());
                return;
            }
            boolean lost;
            if (this.webViewRef.get() == null) {
                lost = true;
            } else if (this.pageLoaded) {
                sNextIndex = (sTempIndex + 13) % 128;
                lost = this.webViewRef.get().getUrl() == null;
            } else {
                lost = false;
            }
            if (lost) {
                DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this,
                        new StringBuilder().append(decode('\u8faf', 19, 2864).intern())
                        .append(this.webViewRef.get() == null ? "" : decode('\0', 17, 2883).intern())
                        .append(decode('\0', 24, 2900).intern()).toString());
                shutdown();
                return;
            }
            if (this.webViewRef.get().getUrl() != null) {
                this.pageLoaded = true;
            }
            // A copy, since endTracking removes from the map or clears it.
            for (Map.Entry<BaseTracker, String> entry : new HashMap<BaseTracker, String>(this.trackers).entrySet()) {
                BaseTracker tracker = entry.getKey();
                if (tracker == null || tracker.getView() == null) {
                    DebugLog.log(Log.DEBUG, decode('\uffda', 16, 2192).intern(), this, decode('\0', 22, 2924).intern());
                    // A tracker without a view is ended only if it is null or never started. A
                    // started tracker without a view falls through to the isActive check.
                    if (tracker == null || !tracker.started) {
                        endTracking(tracker);
                        continue;
                    }
                }
                if (!tracker.isActive()) {
                    continue;
                }
                sNextIndex = (sTempIndex + 43) % 128;
                // Before close, the per-tracker script that close would run is evaluated here on
                // every page check.
                if (!this.closed.get()) {
                    sNextIndex = (sTempIndex + 75) % 128;
                    evaluate(String.format(decode('\0', 67, 2443).intern(), tracker.trackerId));
                }
                String script = String.format(decode('\0', 65, 2946).intern(), tracker.getScript());
                if (Build.VERSION.SDK_INT >= 19) {
                    // Calls the WebView directly rather than through evaluate, so a
                    // ScriptResultCallback bound to this instance receives the result.
                    this.webViewRef.get().evaluateJavascript(script, new ScriptResultCallback(this));
                    continue;
                }
                this.webViewRef.get().loadUrl(script);
            }
        } catch (Exception exception) {
            MoatErrorReporter.report(exception);
            shutdown();
        }
    }

    // Decodes an encoded string constant.
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        sNextIndex = (sTempIndex + 43) % 128;
        int index = 0;
        while (index < length) {
            sNextIndex = (sTempIndex + 119) % 128;
            chars[index] = (char) (sEncodedChars[offset + index] ^ index * sDecodeKey ^ key);
            index++;
        }
        return new String(chars);
    }

    /**
     * Plain int constants for the session mode passed to the constructor.
     */
    static final class TrackerState {
        public static final int STATE_IDLE = 1;
        public static final int STATE_ACTIVE = 2;
        public static final int STATE_DONE = 3;
        private static final int[] VALUES = new int[]{1, 2, 3};

        public static int[] values() {
            // Returns a copy so callers cannot change VALUES.
            return VALUES.clone();
        }

        protected TrackerState() {
        }
    }
}
