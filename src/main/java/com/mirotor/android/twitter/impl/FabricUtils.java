/*
 * Static converters from the Twitter SDK tweet and user models to the domain GLOTweet and
 * GLOTwitterUser types.
 */
package com.mirotor.android.twitter.impl;

import com.mirotor.android.twitter.GLOTweet;
import com.mirotor.android.twitter.GLOTwitterUser;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FabricUtils {

    protected static GLOTweet buildDomainTweetFromFabricTweet(Tweet tweet) {
        GLOTweet.Builder builder = new GLOTweet.Builder()
            .id(tweet.idStr)
            .author(buildDomainUserFromFabricUser(tweet.user))
            .tweetText(tweet.text);
        try {
            // createdAt is parsed with English day and month names in UTC. On a ParseException the
            // builder keeps its default date, which is the moment the builder was created.
            SimpleDateFormat format = new SimpleDateFormat("EEE MMMM d k:m:s Z yyyy", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date createdDate = format.parse(tweet.createdAt);
            builder = builder.datePosted(createdDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return builder.build();
    }

    protected static GLOTwitterUser buildDomainUserFromFabricUser(User user) {
        // name, profileImageUrl and screenName fill realName, profileImageURL and twitterHandle,
        // in the constructor's order.
        return new GLOTwitterUser(user.name, user.profileImageUrl, user.screenName);
    }
}
