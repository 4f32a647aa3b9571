/*
 * Contract for a Twitter client whose session and API calls complete asynchronously. Each outcome
 * is reported through an OnResultCallback, and each login or logout is reported to registered
 * session listeners. initialize returns the client itself so it can be chained, and in
 * FabricTwitterClient it must run before any other method.
 */
package com.mirotor.android.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface ITwitterClient {

    void addStateChangeListener(TwitterSessionStateChangedListener listener);

    void removeStateChangeListener(TwitterSessionStateChangedListener listener);

    boolean isLoggedIn();

    void login(Activity activity, Runnable onSuccessfulLogin);

    /**
     * Receives the host activity's onActivityResult arguments while a login started by login is
     * pending.
     */
    void onLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void logout(Activity activity, Runnable onSuccessfulLogout);

    void getLoggedInUserInformation(OnResultCallback<GLOTwitterUser> onResult);

    void getUserByTwitterId(long twitterId, OnResultCallback<GLOTwitterUser> onResult);

    void postTweet(String tweetText, OnResultCallback<GLOTweet> onResult);

    void postReplyTweet(long tweetId, String tweetText, OnResultCallback<GLOTweet> onResult);

    void favoriteTweet(String tweetId, OnResultCallback<GLOTweet> onResult);

    void postRetweet(String tweetId, OnResultCallback<GLOTweet> onResult);

    void getTweets(String hashtag, OnResultCallback<List<GLOTweet>> onResult);

    void followUser(String twitterHandle, OnResultCallback<GLOTwitterUser> onResult);

    void followUser(long twitterId, OnResultCallback<GLOTwitterUser> onResult);

    ITwitterClient initialize(Context applicationContext, String consumerKey, String secretKey);

    /**
     * In FabricTwitterClient, trigger gets either a result with a null failure, or a null result
     * with a failure.
     */
    abstract class OnResultCallback<T> {
        public abstract void trigger(T result, TwitterClientException failure);
    }

    interface TwitterSessionStateChangedListener {
        void twitterSessionStateChanged();
    }
}
