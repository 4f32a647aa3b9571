// Stand-in for the Facebook SDK: set-up and the request codes of its sign-in and share screens.
package com.facebook;

import android.content.Context;

import com.facebook.internal.CallbackManagerImpl;

public final class FacebookSdk {

    private static final int REQUEST_CODE_RANGE = 100;

    /**
     * Nothing to set up: the stand-in keeps its state in memory.
     */
    public static void sdkInitialize(Context context) {
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CallbackManagerImpl.LOGIN_REQUEST_CODE
                && requestCode < CallbackManagerImpl.LOGIN_REQUEST_CODE + REQUEST_CODE_RANGE;
    }
}
