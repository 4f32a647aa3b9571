// Stand-in for Twitter Kit: the data a request or sign-in succeeded with.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
