// Stand-in for Twitter Kit: the favourite endpoint (answered by the stand-in Twitter API).
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface FavoriteService {

    @FormUrlEncoded
    @POST("/1.1/favorites/create.json")
    void create(@Field("id") Long id,
                @Field("include_entities") Boolean includeEntities,
                Callback<Tweet> cb);
}
