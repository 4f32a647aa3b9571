// Stand-in for Twitter Kit: a tweet, with the fields of the Twitter API's tweet object.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Keeps only these fields, while Twitter Kit's Tweet has many more, such as entities and counts.
 */
public class Tweet {

    @SerializedName("created_at")
    public final String createdAt;

    @SerializedName("id")
    public final long id;

    @SerializedName("id_str")
    public final String idStr;

    @SerializedName("in_reply_to_status_id")
    public final Long inReplyToStatusId;

    @SerializedName("text")
    public final String text;

    @SerializedName("user")
    public final User user;

    public Tweet(String createdAt, long id, String idStr, Long inReplyToStatusId, String text, User user) {
        this.createdAt = createdAt;
        this.id = id;
        this.idStr = idStr;
        this.inReplyToStatusId = inReplyToStatusId;
        this.text = text;
        this.user = user;
    }
}
