// Stand-in for the Urban Airship SDK: take-off, the push manager and the action registry that the
// app's start-up and tag code use. No push service is reached.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sharedAirship;

    private final Application application;
    private final PushManager pushManager;
    private final ActionRegistry actionRegistry = new ActionRegistry();

    private UAirship(Application application) {
        this.application = application;
        this.pushManager = new PushManager(application);
    }

    /**
     * Each take-off starts with no registered actions and the device's tags as last set.
     */
    public static synchronized void takeOff(Application application) {
        sharedAirship = new UAirship(application);
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sharedAirship;
    }

    /**
     * Null before take-off.
     */
    public static synchronized Context getApplicationContext() {
        return sharedAirship == null ? null : sharedAirship.application;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public ActionRegistry getActionRegistry() {
        return actionRegistry;
    }
}
