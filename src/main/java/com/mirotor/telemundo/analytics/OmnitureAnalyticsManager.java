package com.mirotor.telemundo.analytics;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.mirotor.telemundo.TelemundoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages the interface to the external Omniture analytics services.
 */
public class OmnitureAnalyticsManager {
    /**
     * Application name reported to Omniture
     */
    public static String APP_NAME = "";

    private Application app;
    private boolean isTablet;

    /**
     * Falls back to "?" when the package lookup throws, so the context data always gets an app
     * version entry.
     */
    private static String getAppVersion(Application app) {
        String version = "?";
        try {
            PackageInfo pinfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Omniture", e.toString());
        }

        return version;
    }

    /**
     * instantiates the OmnitureAnalyticsManager
     *
     * @param currentApplication the application being tracked
     */
    public OmnitureAnalyticsManager(Application currentApplication) {
        app = currentApplication;
    }

    /**
     * creates the base context data for the manager
     *
     * @return the HashMap of base context data
     */
    public HashMap<String, Object> createBaseContextData() {
        HashMap<String, Object> contextData = new HashMap<String, Object>();

        // Tablet mode is read again on every call, so each hit reports the current mode.
        isTablet = TelemundoUtils.tabletMode();
        String appType = isTablet ? "Android Tablet Application" : "Android Application";

        contextData.put("tlmd_division", "Telemundo");
        contextData.put("tlmd_businessUnit", "Telemundo Mobile");
        // APP_NAME is read at call time, so hits sent before it is assigned report an empty app
        // name.
        contextData.put("tlmd_appName", APP_NAME);
        contextData.put("tlmd_appType", appType);
        contextData.put("tlmd_osVersion", "Android " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")");
        contextData.put("tlmd_appVersion", getAppVersion(app));

        return contextData;
    }

    /**
     * tracks the application on the given section, sub section, with the given label
     *
     * @param section the section to track
     * @param subSection the sub section to track
     * @param label the label to track it with
     */
    public void track(String section, String subSection, String label) {
        track(section, subSection, label, null);
    }

    /**
     * tracks the application on the given section, sub section, with the given label.
     * It also allows for custom data items to be sent
     *
     * @param section the current section
     * @param subSection the current sub section
     * @param label the current label
     * @param customParams the custom parameters to add
     */
    public void track(String section, String subSection, String label, Map<String, String> customParams) {
        // Base data goes in first, then section, sub section and label, then custom params. A
        // custom key with the same name as an earlier one overwrites it. Null arguments are stored
        // as empty strings.
        HashMap<String, Object> contextData = createBaseContextData();
        contextData.put("tlmd_section", section == null ? "" : section);
        contextData.put("tlmd_subSection", subSection == null ? "" : subSection);
        contextData.put("tlmd_label", label == null ? "" : label);

        // add the custom params, if added
        if (customParams != null) {
            for (String key : customParams.keySet()) {
                contextData.put(key, customParams.get(key));
            }
        }

        // The state name uses the raw arguments, not the emptied ones. For example, APP_NAME "X",
        // section "news" and a null sub section give "X : news : null".
        Analytics.trackState(APP_NAME + " : " + section + " : " + subSection, contextData);
    }

    /**
     * Track the event of the given type with the given label
     *
     * @param eventType the type of event that is occurring
     * @param label the label for the event
     */
    public void trackEvent(String eventType, String label) {
        HashMap<String, Object> contextData = createBaseContextData();
        contextData.put("tlmd_label", label == null ? "" : label);
        // The event type is also stored as a context key set to "TRUE". This replaces any base key
        // with the same name.
        contextData.put(eventType, "TRUE");
        Analytics.trackAction(eventType, contextData);
    }

    /**
     * Track a custom event with additional data
     *
     * @param eventType the event type
     * @param customParams the additional custom data
     */
    public void trackEvent(String eventType, Map<String, String> customParams) {
        HashMap<String, Object> contextData = createBaseContextData();

        // customParams must not be null; this overload has no null check. The event flag is put
        // after the custom params, so it replaces a custom key of the same name.
        for (String key : customParams.keySet()) {
            contextData.put(key, customParams.get(key));
        }
        contextData.put(eventType, "TRUE");
        Analytics.trackAction(eventType, contextData);
    }
}
