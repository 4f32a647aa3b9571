// Stand-in for Twitter Kit: the app's consumer key and secret. The stand-in signs in without
// OAuth, so it does not keep them.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
