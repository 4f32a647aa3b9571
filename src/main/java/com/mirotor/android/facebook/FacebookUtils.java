/*
 * A process-wide static slot for the IFacebookClient; it is null until registered, and each
 * registration replaces the previous client.
 */
package com.mirotor.android.facebook;

public class FacebookUtils {

    private static IFacebookClient FACEBOOK_CLIENT = null;

    public static void registerFacebookClient(IFacebookClient fbClient) {
        FACEBOOK_CLIENT = fbClient;
    }

    public static IFacebookClient getFacebookClient() {
        return FACEBOOK_CLIENT;
    }

}
