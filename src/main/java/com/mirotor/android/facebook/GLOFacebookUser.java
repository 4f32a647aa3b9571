/*
 * An immutable Facebook user built from id and name; the profile picture address is derived from
 * the id without making any request.
 */
package com.mirotor.android.facebook;

public class GLOFacebookUser {
    public final String id;
    public final String name;
    public final String profileImageURL;

    public GLOFacebookUser(String id, String name) {
        this.id = id;
        this.name = name;
        this.profileImageURL = "http://graph.facebook.com/" + id + "/picture";
    }
}
