/*
 * Implements IFacebookClient on the Facebook Android SDK. initialize must run first: it
 * initializes the SDK, creates the CallbackManager that login, permission and share callbacks are
 * registered on, and creates the listener list. Graph actions go through performAsyncGraphRequest.
 * It fails at once with NOT_LOGGED_IN when there is no valid token, runs a second login for
 * publish permission when the action needs it, and then executes the request asynchronously.
 * Failures go through ErrorCallback and successes go to a ResponseCallback. Successful logins and
 * permission grants notify the registered session listeners.
 */
package com.mirotor.android.facebook.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mirotor.android.facebook.FacebookClientException;
import com.mirotor.android.facebook.GLOFacebookUser;
import com.mirotor.android.facebook.IFacebookClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSDKFacebookClient implements IFacebookClient {

    /***** CONSTANTS **********************************************************/
    private static final String LOG_TAG = "FBSDKCLIENT";

    /***** LOCAL FIELDS *******************************************************/
    private CallbackManager callbackManager;
    /**
     * Null until initialize runs; adding or removing a listener before that throws
     * NullPointerException.
     */
    private Collection<FacebookSessionStateChangedListener> _listeners;
    private String APP_ID;

    /**
     * To avoid too much logging, setting this to true will cause our logger to
     * log some messages to the console log.
     */
    public static boolean LOGGING_ENABLED = false;


    /***** INITIALIZE *********************************************************/
    @Override
    public IFacebookClient initialize(Context context, String fbAppID) {
        FacebookSdk.sdkInitialize(context);
        this.callbackManager = CallbackManager.Factory.create();
        this._listeners = new ArrayList<FacebookSessionStateChangedListener>();
        this.APP_ID = fbAppID;
        return this;
    }

    @Override
    public String getAppId() {
        return this.APP_ID;
    }

    @Override
    public boolean isFacebookRequestCode(int requestCode) {
        return FacebookSdk.isFacebookRequestCode(requestCode);
    }


    /***** LISTENER STATE CHANGES *********************************************/
    @Override
    public void addStateChangeListener(FacebookSessionStateChangedListener listener) {
        this._listeners.add(listener);
    }

    @Override
    public void removeStateChangeListener(FacebookSessionStateChangedListener listener) {
        this._listeners.remove(listener);
    }


    /***** LOGIN / LOGOUT *****************************************************/
    @Override
    public boolean isLoggedIn() {
        // A user counts as logged in when the SDK holds a current access token that has not
        // expired; this class keeps no token of its own.
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
    }

    @Override
    public void login(final Activity activity, final Runnable onSuccessfulLogin) {
        log("Login called");

        // These callbacks fire only when onLoginActivityResult passes the result to
        // callbackManager. Cancel and error both end in logout with a null callback, which clears
        // any token the SDK holds.
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                log("Login onSuccess.");
                if (onSuccessfulLogin != null) {
                    onSuccessfulLogin.run();
                }

                notifyListenersOfStateChange();
            }

            @Override
            public void onCancel() {
                log("Login onCancel");
                logout(activity, null);
            }

            @Override
            public void onError(FacebookException exception) {
                log("Not logged in successfully: " + exception.getLocalizedMessage());
                exception.printStackTrace();
                logout(activity, null);
            }
        });
        // Only public_profile is requested here. The publish permission is asked for later, by
        // requestPublishPermissions, when an action needs it.
        LoginManager.getInstance()
                .logInWithReadPermissions(activity,
                        Collections.singletonList(FacebookSDKPermissions.PUBLIC_PROFILE.SDKString()));
    }

    @Override
    public void onLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onLoginActivityResult");
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void logout(Activity activity, Runnable onSuccessfulLogout) {
        log("Logout called");
        LoginManager.getInstance().logOut();

        // onSuccessfulLogout runs only if no valid token remains after logOut; otherwise it is
        // silently skipped.
        if (!isLoggedIn() && onSuccessfulLogout != null) {
            onSuccessfulLogout.run();
        }
    }


    /***** FACEBOOK ACTIONS ***************************************************/
    @Override
    public void shareFacebookUrl(final Activity activity, final String link, final OnResultCallback<String> onResultCallback) {
        // onResultCallback is called here without a null check, so callers must pass one. A
        // cancelled share is reported as UNKNOWN_ERROR, the same as a failed one.
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link))
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onResultCallback.trigger(result.toString(), null);
            }

            @Override
            public void onCancel() {
                onResultCallback.trigger(null, new FacebookClientException(FacebookClientException.Type.UNKNOWN_ERROR));
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(LOG_TAG, "Error sharing url:", e);
                onResultCallback.trigger(null, new FacebookClientException(FacebookClientException.Type.UNKNOWN_ERROR));
            }
        });

        ShareDialog.show(activity, content);
    }

    @Override
    public void postToUsersWall(final Activity activity, final String msg, final OnResultCallback<String> onResultCallback) {
        final Bundle params = new Bundle();
        // The wall text goes in the Graph "message" parameter. On success the callback receives
        // msg itself rather than any part of the response.
        params.putString("message", msg);

        // Listing PUBLISH_ACTIONS makes performAsyncGraphRequest ask for that permission first if
        // the token lacks it.
        performAsyncGraphRequest(activity,
                "/me/feed",
                Collections.singletonList(FacebookSDKPermissions.PUBLISH_ACTIONS),
                params,
                HttpMethod.POST,
                new ErrorCallback(onResultCallback),
                new ResponseCallback() {
                    @Override
                    public void run(GraphResponse response) {
                        onResultCallback.trigger(msg, null);
                    }
                });
    }

    @Override
    public void getLoggedInUserInformation(final Activity activity, final OnResultCallback<GLOFacebookUser> onResultCallback) {
        // PUBLIC_PROFILE and EMAIL are listed, but performAsyncGraphRequest checks only for
        // PUBLISH_ACTIONS, so this call never triggers a permission request.
        performAsyncGraphRequest(activity,
                "/me",
                Arrays.asList(FacebookSDKPermissions.PUBLIC_PROFILE, FacebookSDKPermissions.EMAIL),
                null,
                HttpMethod.GET,
                new ErrorCallback(onResultCallback),
                new ResponseCallback() {
                    @Override
                    public void run(GraphResponse response) {
                        try {
                            // The JSON object is non-null here because onCompleted filters out
                            // empty responses. A response without "id" or "name" throws
                            // JSONException and is reported as UNKNOWN_ERROR.
                            JSONObject responseJSONObject = response.getJSONObject();
                            GLOFacebookUser fbUser = new GLOFacebookUser(responseJSONObject.getString("id"), responseJSONObject.getString("name"));
                            onResultCallback.trigger(fbUser, null);
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "JSON Exception parsing Facebook User Information", e);
                            onResultCallback.trigger(null, new FacebookClientException(FacebookClientException.Type.UNKNOWN_ERROR));
                        }
                    }
                });
    }

    /***** PRIVATE HELPERS ****************************************************/
    private void notifyListenersOfStateChange() {
        // Iterating over a copy lets a listener remove itself during the callback without a
        // ConcurrentModificationException.
        for (FacebookSessionStateChangedListener listener : new ArrayList<FacebookSessionStateChangedListener>(_listeners)) {
            listener.facebookSessionStateChanged();
        }
    }

    private void log(String msg) {
        if (LOGGING_ENABLED) Log.d(LOG_TAG, msg);
    }

    private interface ResponseCallback {
        void run(GraphResponse response);
    }

    /**
     * Adapts an OnResultCallback of any result type to an error-only callback that passes a null
     * result, and does nothing when the wrapped callback is null.
     */
    private class ErrorCallback {
        private final OnResultCallback<?> _innerCallback;

        public ErrorCallback(OnResultCallback<?> innerCallback) {
            this._innerCallback = innerCallback;
        }

        public void trigger(FacebookClientException exception) {
            if (_innerCallback != null) {
                _innerCallback.trigger(null, exception);
            }
        }
    }

    private void performAsyncGraphRequest(final Activity activity,
                                          final String graphPath,
                                          final List<FacebookSDKPermissions> permissionsRequired,
                                          final Bundle params,
                                          final HttpMethod httpMethod,
                                          final ErrorCallback errorCallback,
                                          final ResponseCallback callback) {
        // This failure is reported synchronously on the caller's thread, before any request is
        // built.
        if (!isLoggedIn()) {
            errorCallback.trigger(new FacebookClientException(FacebookClientException.Type.NOT_LOGGED_IN));
            return;
        }

        final GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                graphPath,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A Graph error and a body that is not a JSON object both count as
                        // failure. That lets every ResponseCallback read getJSONObject() without
                        // checking it for null.
                        if (response.getError() != null || response.getJSONObject() == null) {
                            errorCallback.trigger(new FacebookClientException(FacebookClientException.Type.UNKNOWN_ERROR));
                        } else {
                            callback.run(response);
                        }
                    }
                });

        graphRequest.setHttpMethod(httpMethod);
        if (params != null) {
            graphRequest.setParameters(params);
        }

        // The request is wrapped so that it can run either immediately or after
        // requestPublishPermissions succeeds.
        Runnable onEverythingOk = new Runnable() {
            @Override
            public void run() {
                graphRequest.executeAsync();
            }
        };

        // Ask for publish permission first if the request needs it and the token lacks it
        if (permissionsRequired.contains(FacebookSDKPermissions.PUBLISH_ACTIONS)
                && !AccessToken.getCurrentAccessToken().getPermissions().contains(FacebookSDKPermissions.PUBLISH_ACTIONS.SDKString())) {
            requestPublishPermissions(activity, onEverythingOk, errorCallback);
        } else {
            onEverythingOk.run();
        }
    }

    /**
     * Starts a second login that asks only for the publish permission. On a grant it runs
     * onSuccess, which executes the pending request, and then notifies listeners. A cancel reports
     * UNKNOWN_ERROR and keeps the session, while an error logs out first and then reports
     * UNKNOWN_ERROR.
     */
    private void requestPublishPermissions(final Activity activity, final Runnable onSuccess, final ErrorCallback onError) {
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onSuccess.run();
                notifyListenersOfStateChange();
            }

            @Override
            public void onCancel() {
                onError.trigger(new FacebookClientException(FacebookClientException.Type.UNKNOWN_ERROR));
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(LOG_TAG, "Error requesting publish permissions:", exception);
                logout(activity, null);
                onError.trigger(new FacebookClientException(FacebookClientException.Type.UNKNOWN_ERROR));
            }
        });
        LoginManager.getInstance()
                .logInWithPublishPermissions(activity, Collections.singletonList(FacebookSDKPermissions.PUBLISH_ACTIONS.SDKString()));
    }
}
