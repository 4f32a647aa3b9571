/*
 * Reads each string result of a JavaScript evaluation and acts on the WebViewTracker it was built
 * with. A "true" result may close the tracker, and a null or "false" result is logged and may shut
 * it down. A first qualifying "false" is logged as the bridge connection being established.
 */
package com.ixdenor.analytics.mobile.tel;

import android.util.Log;
import android.webkit.ValueCallback;

final class BridgeValueCallback implements ValueCallback {
    private WebViewTracker bridge;

    BridgeValueCallback(WebViewTracker tracker) {
        this.bridge = tracker;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String)value;
        // Comparisons ignore case, so "TRUE" and "False" take the same branches as their lowercase
        // forms.
        if (result != null && !result.equalsIgnoreCase("null") && !result.equalsIgnoreCase("false")) {
            if (result.equalsIgnoreCase("true")) {
                if (!WebViewTracker.access$3400(this.bridge)) {
                    WebViewTracker.access$3100(this.bridge);
                    DebugLog.log(Log.DEBUG, "JavaScriptBridge", this.bridge, "Javascript has found ad");
                    this.bridge.close();
                }

                WebViewTracker.access$3000(this.bridge);
            } else {
                DebugLog.log(Log.DEBUG, "JavaScriptBridge", this.bridge, "Received unusual value from Javascript:" + result);
            }

        } else {
            DebugLog.log(Log.DEBUG, "JavaScriptBridge", this.bridge, "Received value is:" + (result == null ? "null" : "(String)" + result));
            // The 150 threshold is checked before access$3800 runs, and shutdown() does not return
            // from this method, so the steps below still execute.
            if (WebViewTracker.access$3600(this.bridge) >= 150) {
                DebugLog.log(Log.DEBUG, "JavaScriptBridge", this.bridge, "Giving up on finding ad");
                this.bridge.shutdown();
            }

            WebViewTracker.access$3800(this.bridge);
            // A null result skips this step, so only "false" reaches access$3500, and only while
            // access$3700 returns false.
            if (result != null && result.equalsIgnoreCase("false") && !WebViewTracker.access$3700(this.bridge)) {
                WebViewTracker.access$3500(this.bridge);
                DebugLog.log(Log.DEBUG, "JavaScriptBridge", this.bridge, "Bridge connection established");
            }

        }
    }
}
