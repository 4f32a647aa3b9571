/*
 * Permissions the client works with, each mapped to the exact string the SDK uses; SDKString() is
 * compared against the token's granted permission names.
 */
package com.mirotor.android.facebook.impl;

public enum FacebookSDKPermissions {
    PUBLIC_PROFILE("public_profile"),
    PUBLISH_ACTIONS("publish_actions"),
    EMAIL("email"),;

    private final String _sdkString;

    private FacebookSDKPermissions(String exactSDKString) {
        this._sdkString = exactSDKString;
    }

    public String SDKString() {
        return this._sdkString;
    }
}
