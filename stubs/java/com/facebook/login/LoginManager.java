// Stand-in for the Facebook SDK's sign-in. A login starts the SDK's login screen
// (com.facebook.FacebookActivity) for a result; when the activity's result comes back through the
// CallbackManager, RESULT_OK signs in the stand-in user with the permissions asked for (added to
// those of a current token), RESULT_CANCELED reports a cancel and any other result an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    public static final String LOGIN_ACTIVITY = "com.facebook.FacebookActivity";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";

    private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(60);
    private static LoginManager instance;

    private Set<String> pendingPermissions;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Replaces the sign-in callback registered before on that manager.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                finishLogin(resultCode, callback);
            }
        });
    }

    /**
     * Read and publish logins take the same path in this stub; the Facebook SDK's
     * logInWithReadPermissions throws a FacebookException when given a publish permission, and no
     * such check is made here.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    /**
     * Only the token is cleared here, while the Facebook SDK's logOut also clears the current
     * Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void startLogin(Activity activity, Collection<String> permissions) {
        pendingPermissions = new HashSet<>(permissions);
        Intent intent = new Intent()
                .setClassName(activity, LOGIN_ACTIVITY)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    private void finishLogin(int resultCode, FacebookCallback<LoginResult> callback) {
        Set<String> requested = pendingPermissions;
        pendingPermissions = null;
        if (requested == null) {
            callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK) {
            Set<String> granted = new HashSet<>(requested);
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null && !current.isExpired() && GraphRequest.STAND_IN_USER_ID.equals(current.getUserId())) {
                granted.addAll(current.getPermissions());
            }
            AccessToken token = new AccessToken(GraphRequest.STAND_IN_USER_ID, granted,
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException("Login failed with result code " + resultCode));
        }
    }
}
