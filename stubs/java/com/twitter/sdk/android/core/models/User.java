// Stand-in for Twitter Kit: a user, with the fields of the Twitter API's user object.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("id")
    public final long id;

    @SerializedName("id_str")
    public final String idStr;

    @SerializedName("name")
    public final String name;

    @SerializedName("profile_image_url")
    public final String profileImageUrl;

    @SerializedName("screen_name")
    public final String screenName;

    public User(long id, String idStr, String name, String profileImageUrl, String screenName) {
        this.id = id;
        this.idStr = idStr;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
        this.screenName = screenName;
    }
}
