// Stand-in for Twitter Kit: the status endpoints the app posts to (answered by the stand-in
// Twitter API).
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Declares only update and retweet, while Twitter Kit's StatusesService also has show, lookup,
 * destroy and the timelines.
 */
public interface StatusesService {

    @FormUrlEncoded
    @POST("/1.1/statuses/update.json")
    void update(@Field("status") String status,
                @Field("in_reply_to_status_id") Long inReplyToStatusId,
                @Field("possibly_sensitive") Boolean possiblySensitive,
                @Field("lat") Double latitude,
                @Field("long") Double longitude,
                @Field("place_id") String placeId,
                @Field("display_coordinates") Boolean displayCoordinates,
                @Field("trim_user") Boolean trimUser,
                Callback<Tweet> cb);

    @FormUrlEncoded
    @POST("/1.1/statuses/retweet/{id}.json")
    void retweet(@Path("id") Long id,
                 @Field("trim_user") Boolean trimUser,
                 Callback<Tweet> cb);
}
