/*
 * Declares the Facebook operations the app relies on: setup, login and logout, session-change
 * listeners, sharing a link, posting to the wall and reading the current user. The expected order
 * is initialize with the app id first, then login. The host activity must pass its activity
 * results to onLoginActivityResult, and isFacebookRequestCode tells it which request codes belong
 * to Facebook. Actions report asynchronously through OnResultCallback.
 */
package com.mirotor.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface IFacebookClient {

    /***** INTERFACES ********************************************************/
    public interface FacebookSessionStateChangedListener {
        void facebookSessionStateChanged();
    }
    /**
     * trigger receives either a result with a null exception on success, or a null result with a
     * FacebookClientException on failure.
     */
    public abstract class OnResultCallback<T> {
        public abstract void trigger(T result, FacebookClientException exception);
    }

    /***** INITIALIZE *********************************************************/
    public IFacebookClient initialize(Context context, String appID);
    public String getAppId();
    /**
     * Lets the host activity pick out the activity results that it must forward to
     * onLoginActivityResult.
     */
    public boolean isFacebookRequestCode(int requestCode);

    /***** LISTENER STATE CHANGES *********************************************/
    public void addStateChangeListener(FacebookSessionStateChangedListener listener);
    public void removeStateChangeListener(FacebookSessionStateChangedListener listener);

    /***** LOGIN / LOGOUT *****************************************************/
    public boolean isLoggedIn();
    public void login(Activity activity, Runnable onSuccessfulLogin);
    public void logout(Activity activity, Runnable onSuccessfulLogout);
    public void onLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /***** FACEBOOK ACTIONS ***************************************************/
    public void shareFacebookUrl(Activity activity, String link, OnResultCallback<String> onSuccess);
    public void postToUsersWall(Activity activity, String msg, OnResultCallback<String> onSuccess);
    public void getLoggedInUserInformation(Activity activity, OnResultCallback<GLOFacebookUser> onSuccess);
}
