// Stand-in for Twitter Kit: the kit that Fabric starts, holding the session manager. Starting it
// starts the stand-in Twitter API afresh, with the content server's tweets (see core.StandInTwitterApi.start).
package com.twitter.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.StandInTwitterApi;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private static SessionManager<TwitterSession> sessionManager;

    public Twitter(TwitterAuthConfig authConfig) {
    }

    @Override
    protected void onStart(Context applicationContext) {
        synchronized (Twitter.class) {
            sessionManager = new SessionManager<>();
        }
        StandInTwitterApi.start(applicationContext);
    }

    public static synchronized SessionManager<TwitterSession> getSessionManager() {
        if (sessionManager == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        return sessionManager;
    }
}
