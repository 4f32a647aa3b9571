/*
 * Implements ITwitterClient on the Twitter kit registered through Fabric. Every API method wraps
 * the caller's OnResultCallback in an SDK Callback that converts responses with FabricUtils and
 * turns failures into TwitterClientException. It then sends the request through a
 * GLOTwitterApiClient built from whichever session is active at that moment. Login is driven by a
 * TwitterLoginButton that is created and clicked in code; its activity result must come back
 * through onLoginActivityResult, and the stored button marks a login in progress. initialize must
 * come first, because it creates the listener list, registers Fabric and checks any saved session.
 */
package com.mirotor.android.twitter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirotor.android.twitter.GLOTweet;
import com.mirotor.android.twitter.GLOTwitterUser;
import com.mirotor.android.twitter.ITwitterClient;
import com.mirotor.android.twitter.TwitterClientException;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.Search;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;
import com.twitter.sdk.android.core.services.FavoriteService;
import com.twitter.sdk.android.core.services.SearchService;
import com.twitter.sdk.android.core.services.StatusesService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public class FabricTwitterClient implements ITwitterClient {

    /**
     * API error code that postTweet, postReplyTweet and postRetweet map to DUPLICATE_POST; any
     * other API error code maps to UNKNOWN_ERROR.
     */
    private static final int TW_DUPLICATE_POST_CODE = 187;
    private static final String LOG_TAG = "FABRIC-CLIENT";
    /**
     * Read by log on every call, so changing it affects all instances at once; when it is false,
     * log writes nothing.
     */
    public static boolean LOGGING_ENABLED = false;

    /**
     * Null until initialize runs, so adding, removing or notifying before then throws a
     * NullPointerException. Being a list, it keeps duplicates: a listener added twice is notified
     * twice, and remove drops one copy.
     */
    private Collection<TwitterSessionStateChangedListener> _listeners;
    /**
     * Non-null exactly while a login started by login is awaiting its result; both login and
     * onLoginActivityResult check it.
     */
    private TwitterLoginButton _terribleTwitterLoginButton = null;

    @Override
    public ITwitterClient initialize(Context applicationContext, String consumerKey, String secretKey) {
        // A second call to initialize replaces this list and drops every listener registered so
        // far.
        _listeners = new ArrayList<TwitterSessionStateChangedListener>();
        TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, secretKey);
        Fabric.with(applicationContext, new Twitter(authConfig));
        // The check answers asynchronously, so isLoggedIn can report true for a saved session
        // until a failed check logs it out.
        validateSavedSession();
        return this;
    }

    @Override
    public void addStateChangeListener(TwitterSessionStateChangedListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void removeStateChangeListener(TwitterSessionStateChangedListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public boolean isLoggedIn() {
        boolean retval = false;
        try {
            TwitterSession session = Twitter.getSessionManager().getActiveSession();
            // A session whose user id is 0 counts as logged out; if the lookup throws
            // IllegalStateException, the result stays false.
            retval = (session != null && session.getUserId() != 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return retval;
    }

    @Override
    public void login(final Activity activity, final Runnable onSuccessfulLogin) {
        // While one login is pending, another call returns at once, and its onSuccessfulLogin
        // never runs.
        if (retrieveTerribleTwitterLoginButton() != null) {
            log("Seemingly tried to login at an inappropriate time");
            return;
        }
        final TwitterLoginButton twitterLoginButton = new TwitterLoginButton(activity);
        storeTerribleTwitterLoginButton(twitterLoginButton);
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                log("Logged in successfully: " + result.data.getUserId());
                storeTerribleTwitterLoginButton(null);
                ((SessionManager) Twitter.getSessionManager()).setActiveSession(result.data);
                if (onSuccessfulLogin != null) {
                    onSuccessfulLogin.run();
                }
                notifyListenersOfStateChange();
            }
            @Override
            public void failure(TwitterException e) {
                log("Failure logging in: " + e.getMessage());
                storeTerribleTwitterLoginButton(null);
                // A failed login goes through logout, which clears any session and notifies
                // listeners; onSuccessfulLogin is not run.
                logout(activity, null);
            }
        });
        // Starts the SDK login flow from a button that was built in code with the given activity.
        // The activity result from that flow is expected through onLoginActivityResult, which
        // hands it to this button.
        twitterLoginButton.performClick();
    }

    @Override
    public void onLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (retrieveTerribleTwitterLoginButton() == null) {
            log("Seemingly tried to call onLoginActivityResult at an inappropriate time");
            return;
        }
        // The login button is only kept for the duration of a single login attempt
        retrieveTerribleTwitterLoginButton().onActivityResult(requestCode, resultCode, data);
        // Cleared here as well as in the callbacks, so the attempt ends and a new login is allowed
        // even if neither callback fires.
        storeTerribleTwitterLoginButton(null);
    }

    @Override
    public void logout(final Activity activity, final Runnable onSuccessfulLogout) {
        // onSuccessfulLogout and the listeners run even when no session was active, so a failed
        // login still leads to a listener notification.
        TwitterSession distractedTwitterSession = Twitter.getSessionManager().getActiveSession();
        if (distractedTwitterSession != null) {
            Twitter.getSessionManager().clearActiveSession();
            log("Probably logged out successfully");
        }
        if (onSuccessfulLogout != null) {
            onSuccessfulLogout.run();
        }
        notifyListenersOfStateChange();
    }

    @Override
    public void getLoggedInUserInformation(final OnResultCallback<GLOTwitterUser> onResult) {
        // Each API method below follows this shape. The SDK callback exists only when onResult is
        // non-null, and every failure reaches onResult as a TwitterClientException with a null
        // result.
        Callback<User> callback = null;
        if (onResult != null) {
            callback = new Callback<User>() {
                @Override
                public void success(Result<User> result) {
                    log("Retrieved logged in user info successfully: " + result.data.idStr);
                    onResult.trigger(FabricUtils.buildDomainUserFromFabricUser(result.data), null);
                }
                @Override
                public void failure(TwitterException e) {
                    log("Failure retrieving logged in user info: " + e.getMessage());
                    // Only this exact message is taken to mean access was revoked. logout then
                    // clears the session and notifies listeners before onResult receives the
                    // failure. Any other failure leaves the session in place.
                    if ("No authentication challenges found".equals(e.getMessage())) {
                        log("It appears the user revoked twitter app access privileges... clearing saved session info");
                        logout(null, new Runnable() {
                            @Override
                            public void run() {
                                log("Cleared out saved session");
                            }
                        });
                    }
                    // The failure carries UNKNOWN_ERROR even after the revoked-access logout.
                    onResult.trigger(null, new TwitterClientException());
                }
            };
        }
        final AccountService svc = getTwitterApiClient().getAccountService();
        svc.verifyCredentials(false, true, callback);
    }

    @Override
    public void getUserByTwitterId(final long twitterId, final OnResultCallback<GLOTwitterUser> onResult) {
        Callback<User> callback = null;
        if (onResult != null) {
            callback = new Callback<User>() {
                @Override
                public void success(Result<User> result) {
                    log("Got user by twitter id successfully: " + result.data.idStr);
                    onResult.trigger(FabricUtils.buildDomainUserFromFabricUser(result.data), null);
                }
                @Override
                public void failure(TwitterException e) {
                    log("Failure getting user by twitter id [" + twitterId + "]: " + e.getMessage());
                    onResult.trigger(null, new TwitterClientException());
                }
            };
        }
        // users/show.json is reached through the GLOTwitterService declared below, with the id
        // sent as user_id.
        final GLOTwitterService svc = getTwitterApiClient().getGLOTwitterService();
        svc.show(twitterId, callback);
    }

    @Override
    public void postTweet(final String tweetText, final OnResultCallback<GLOTweet> onResult) {
        Callback<Tweet> callback = null;
        if (onResult != null) {
            callback = new Callback<Tweet>() {
                @Override
                public void success(Result<Tweet> result) {
                    log("Posted tweet successfully: " + result.data.idStr);
                    onResult.trigger(FabricUtils.buildDomainTweetFromFabricTweet(result.data), null);
                }
                @Override
                public void failure(TwitterException e) {
                    log("Failure posting tweet: " + e.getMessage());
                    if (e instanceof TwitterApiException) {
                        TwitterApiException twitterApiException = (TwitterApiException)e;
                        // Example: an API error whose code equals TW_DUPLICATE_POST_CODE yields
                        // DUPLICATE_POST. Any other code, or a failure that is not a
                        // TwitterApiException, yields UNKNOWN_ERROR.
                        TwitterClientException.Type type = (twitterApiException.getErrorCode() == TW_DUPLICATE_POST_CODE) ?
                                TwitterClientException.Type.DUPLICATE_POST : TwitterClientException.Type.UNKNOWN_ERROR;
                        onResult.trigger(null, new TwitterClientException(type));
                    } else {
                        onResult.trigger(null, new TwitterClientException());
                    }
                }
            };
        }
        final StatusesService svc = getTwitterApiClient().getStatusesService();
        // Differs from the call in postReplyTweet only in the second argument: null here, and the
        // replied-to tweet id there.
        svc.update(tweetText, null, false, null, null, null, false, true, callback);
    }

    @Override
    public void postReplyTweet(final long tweetId, final String tweetText, final OnResultCallback<GLOTweet> onResult) {
        Callback<Tweet> callback = null;
        if (onResult != null) {
            callback = new Callback<Tweet>() {
                @Override
                public void success(Result<Tweet> result) {
                    log("Replied to tweet successfully: " + result.data.idStr);
                    onResult.trigger(FabricUtils.buildDomainTweetFromFabricTweet(result.data), null);
                }
                @Override
                public void failure(TwitterException e) {
                    log("Failure posting reply: " + e.getMessage());
                    if (e instanceof TwitterApiException) {
                        TwitterApiException twitterApiException = (TwitterApiException)e;
                        TwitterClientException.Type type = (twitterApiException.getErrorCode() == TW_DUPLICATE_POST_CODE) ?
                                TwitterClientException.Type.DUPLICATE_POST : TwitterClientException.Type.UNKNOWN_ERROR;
                        onResult.trigger(null, new TwitterClientException(type));
                    } else {
                        onResult.trigger(null, new TwitterClientException());
                    }
                }
            };
        }
        final StatusesService svc = getTwitterApiClient().getStatusesService();
        svc.update(tweetText, tweetId, false, null, null, null, false, true, callback);
    }

    @Override
    public void getTweets(String queryString, final OnResultCallback<List<GLOTweet>> onResult) {
        Callback<Search> callback = null;
        if (onResult != null) {
            callback = new Callback<Search>() {
                @Override
                public void success(Result<Search> result) {
                    // Missing data or a missing tweets list is reported as a failure. An empty
                    // tweets list gives an empty result list with no failure.
                    if (result.data != null && result.data.tweets != null) {
                        log("Fetched " + result.data.tweets.size() + " tweets successfully");
                        List<GLOTweet> tweets = new ArrayList<GLOTweet>(result.data.tweets.size());
                        // The result list keeps the order of the SDK's list.
                        for (Tweet tweet: result.data.tweets) {
                            tweets.add(FabricUtils.buildDomainTweetFromFabricTweet(tweet));
                        }
                        onResult.trigger(tweets, null);
                    } else {
                        log("Fetched tweets successfully, but results seem invalid");
                        onResult.trigger(null, new TwitterClientException());
                    }
                }
                @Override
                public void failure(TwitterException e) {
                    log("Failure getting tweets: " + e.getMessage());
                    onResult.trigger(null, new TwitterClientException());
                }
            };
        }
        final SearchService svc = getTwitterApiClient().getSearchService();
        svc.tweets(queryString, null, null, null, null, null, null,
                null, null, false, callback);
    }

    @Override
    public void postRetweet(final String tweetId, final OnResultCallback<GLOTweet> onResult) {
        Callback<Tweet> callback = null;
        if (onResult != null) {
            callback = new Callback<Tweet>() {
                @Override
                public void success(Result<Tweet> result) {
                    log("Rewteeted tweet successfully: " + result.data.idStr);
                    onResult.trigger(FabricUtils.buildDomainTweetFromFabricTweet(result.data), null);
                }
                @Override
                public void failure(TwitterException e) {
                    log("Failure retweeting [" + tweetId + "]: " + e.getMessage());
                    if (e instanceof TwitterApiException) {
                        TwitterApiException twitterApiException = (TwitterApiException)e;
                        TwitterClientException.Type type = (twitterApiException.getErrorCode() == TW_DUPLICATE_POST_CODE) ?
                                TwitterClientException.Type.DUPLICATE_POST : TwitterClientException.Type.UNKNOWN_ERROR;
                        onResult.trigger(null, new TwitterClientException(type));
                    } else {
                        onResult.trigger(null, new TwitterClientException());
                    }
                }
            };
        }
        try {
            final StatusesService svc = getTwitterApiClient().getStatusesService();
            // The id must be a base-10 number. A null, "abc" or "12a" throws NumberFormatException
            // before any request is sent. onResult then receives UNKNOWN_ERROR at once, on the
            // calling thread.
            svc.retweet(Long.parseLong(tweetId, 10), true, callback);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (onResult != null) {
                onResult.trigger(null, new TwitterClientException());
            }
        }
    }

    @Override
    public void favoriteTweet(final String tweetId, final OnResultCallback<GLOTweet> onResult) {
        Callback<Tweet> callback = null;
        if (onResult != null) {
            callback = new Callback<Tweet>() {
                @Override
                public void success(Result<Tweet> result) {
                    log("Favorited tweet successfully: " + result.data.idStr);
                    onResult.trigger(FabricUtils.buildDomainTweetFromFabricTweet(result.data), null);
                }
                @Override
                public void failure(TwitterException e) {
                    log("Failure favoriting [" + tweetId + "]: " + e.getMessage());
                    // Unlike posting and retweeting, every favorite failure becomes UNKNOWN_ERROR,
                    // because the API error code is not inspected.
                    onResult.trigger(null, new TwitterClientException());
                }
            };
        }
        try {
            final FavoriteService svc = getTwitterApiClient().getFavoriteService();
            // Uses the same id parsing and the same synchronous failure path as postRetweet.
            svc.create(Long.parseLong(tweetId, 10), false, callback);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (onResult != null) {
                onResult.trigger(null, new TwitterClientException());
            }
        }
    }

    @Override
    public void followUser(final String twitterHandle, final OnResultCallback<GLOTwitterUser> onResult) {
        Callback<User> callback = null;
        if (onResult != null) {
            callback = new Callback<User>() {
                @Override
                public void success(Result<User> result) {
                    log("Follwed user by handle successfully: " + result.data.idStr);
                    onResult.trigger(FabricUtils.buildDomainUserFromFabricUser(result.data), null);
                }
                @Override
                public void failure(TwitterException e) {
                    log("Failure following [" + twitterHandle + "] by handle: " + e.getMessage());
                    onResult.trigger(null, new TwitterClientException());
                }
            };
        }
        final GLOTwitterService svc = getTwitterApiClient().getGLOTwitterService();
        // Exactly one of user id and screen name is set; the null one is left out of the query
        // string by Retrofit.
        svc.follow(null, twitterHandle, callback);
    }

    @Override
    public void followUser(final long twitterId, final OnResultCallback<GLOTwitterUser> onResult) {
        Callback<User> callback = null;
        if (onResult != null) {
            callback = new Callback<User>() {
                @Override
                public void success(Result<User> result) {
                    log("Followed user by id successfully: " + result.data.idStr);
                    onResult.trigger(FabricUtils.buildDomainUserFromFabricUser(result.data), null);
                }
                @Override
                public void failure(TwitterException e) {
                    log("Failure following [" + twitterId + "] by id: " + e.getMessage());
                    onResult.trigger(null, new TwitterClientException());
                }
            };
        }
        final GLOTwitterService svc = getTwitterApiClient().getGLOTwitterService();
        svc.follow(twitterId, null, callback);
    }

    private TwitterLoginButton retrieveTerribleTwitterLoginButton() {
        return _terribleTwitterLoginButton;
    }

    private void storeTerribleTwitterLoginButton(TwitterLoginButton button) {
        _terribleTwitterLoginButton = button;
    }

    private void log(String msg) {
        if (LOGGING_ENABLED) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * A copy is iterated, so listeners may add or remove listeners while being notified.
     */
    private void notifyListenersOfStateChange() {
        Iterator<TwitterSessionStateChangedListener> iter = new ArrayList<TwitterSessionStateChangedListener>(_listeners).iterator();
        while(iter.hasNext()) {
            TwitterSessionStateChangedListener listener = iter.next();
            // Listeners run synchronously, in the order they were added, on the thread that
            // changed the session.
            listener.twitterSessionStateChanged();
        }
    }

    /**
     * Retrofit interface for user lookup and follow requests; its void methods take a Callback, so
     * the requests complete asynchronously and report through it.
     */
    interface GLOTwitterService {
        @GET("/1.1/users/show.json")
        void show(@Query("user_id") long userId, Callback<User> callback);
        @POST("/1.1/friendships/create.json")
        void follow(@Query("user_id") Long id, @Query("screen_name") String screenName, Callback<User> callback);
    }

    /**
     * Adds access to GLOTwitterService through the inherited getService, bound to the session
     * passed in.
     */
    class GLOTwitterApiClient extends TwitterApiClient {

        public GLOTwitterApiClient(TwitterSession session) {
            super(session);
        }

        public GLOTwitterService getGLOTwitterService() {
            return getService(GLOTwitterService.class);
        }
    }

    /**
     * A new client per request picks up whatever session is active at that moment, and that
     * session may be null. validateSavedSession treats an IllegalArgumentException from building
     * the client or service as having no saved session.
     */
    private GLOTwitterApiClient getTwitterApiClient() {
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        return new GLOTwitterApiClient(session);
    }

    /**
     * Every failure of this check logs out and notifies listeners, whereas
     * getLoggedInUserInformation does so only for one specific message.
     */
    private void validateSavedSession() {
        Callback<User> callback = new Callback<User>() {
            @Override
            public void success(Result<User> result) {
                log("Saved session is valid");
            }
            @Override
            public void failure(TwitterException e) {
                log("Cached token is invalid");
                logout(null, new Runnable() {
                    @Override
                    public void run() {
                        log("Cleared out saved session");
                    }
                });
            }
        };
        try {
            final AccountService svc = getTwitterApiClient().getAccountService();
            svc.verifyCredentials(false, true, callback);
        } catch (IllegalArgumentException iae) {
            log("No cached token found");
        }
    }
}
