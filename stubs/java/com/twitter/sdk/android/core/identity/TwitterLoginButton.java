// Stand-in for Twitter Kit's login button. A click starts the kit's sign-in screen
// (com.twitter.sdk.android.core.identity.OAuthActivity) for a result, with request code 140; when
// the activity hands that result to onActivityResult, RESULT_OK signs in the stand-in user (see
// StandInTwitterApi.signIn) and any other result fails the sign-in.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.StandInTwitterApi;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    public static final String OAUTH_ACTIVITY = "com.twitter.sdk.android.core.identity.OAuthActivity";
    public static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(final Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent().setClassName(context, OAUTH_ACTIVITY);
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.success(new Result<TwitterSession>(StandInTwitterApi.signIn()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        } else {
            callback.failure(new TwitterException("Authorization failed with result code " + resultCode));
        }
    }
}
