/*
 * Immutable holder for a user's display name, profile image URL and handle, all set once in the
 * constructor.
 */
package com.mirotor.android.twitter;

public class GLOTwitterUser {

    public final String realName;
    public final String profileImageURL;
    public final String twitterHandle;

    public GLOTwitterUser(String realName, String profileImageURL, String twitterHandle) {
        this.realName = realName;
        this.profileImageURL = profileImageURL;
        this.twitterHandle = twitterHandle;
    }
}
