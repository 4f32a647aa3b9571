// Stand-in for the Facebook SDK's share dialog. show() starts the SDK's dialog screen
// (com.facebook.FacebookActivity) for a result; when that result comes back through the
// CallbackManager, RESULT_OK posts the link to the feed of the signed-in user (or of the stand-in
// user, as whom the dialog signs in) and reports the new post's id, RESULT_CANCELED reports a
// cancel and any other result an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareDialog {

    public static final String DIALOG_ACTIVITY = "com.facebook.FacebookActivity";
    public static final String EXTRA_CONTENT_URL = "com.facebook.share.content_url";

    private static ShareLinkContent pendingContent;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                ShareLinkContent content = pendingContent;
                pendingContent = null;
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && content != null) {
                    callback.onSuccess(new Sharer.Result(post(content)));
                } else {
                    callback.onError(new FacebookException("Share failed with result code " + resultCode));
                }
            }
        });
    }

    public static void show(Activity activity, ShareLinkContent content) {
        pendingContent = content;
        Intent intent = new Intent()
                .setClassName(activity, DIALOG_ACTIVITY)
                .putExtra(EXTRA_CONTENT_URL, String.valueOf(content.getContentUrl()));
        activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }

    private static String post(ShareLinkContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        String userId = token != null && !token.isExpired() ? token.getUserId() : GraphRequest.STAND_IN_USER_ID;
        try {
            return GraphRequest.addPost(userId, new JSONObject().put("link", String.valueOf(content.getContentUrl())));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
