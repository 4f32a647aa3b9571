// Stand-in for Twitter Kit: a signed-in user's session.
package com.twitter.sdk.android.core;

public class TwitterSession {

    /**
     * A plain string here, not Twitter Kit's TwitterAuthToken object.
     */
    private final String authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(String authToken, long userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    String getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
