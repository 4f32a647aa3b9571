/*
 * Process-wide holder for one ITwitterClient: getTwitterClient returns null until one is
 * registered, and the last registration wins.
 */
package com.mirotor.android.twitter;

public class TwitterUtils {

    private static ITwitterClient TWITTER_CLIENT = null;

    public static void registerTwitterClient(ITwitterClient client) {
        TWITTER_CLIENT = client;
    }

    public static ITwitterClient getTwitterClient() {
        return TWITTER_CLIENT;
    }
}
