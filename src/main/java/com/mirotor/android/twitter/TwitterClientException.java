/*
 * Checked exception that carries a failure category.
 */
package com.mirotor.android.twitter;

public class TwitterClientException extends Exception {

    private static final long serialVersionUID = -8401889011929284018L;

    public static enum Type {
        UNKNOWN_ERROR,
        DUPLICATE_POST,
        RATE_LIMIT_EXCEEDED,
        NOT_LOGGED_IN
    }

    public final Type type;

    public TwitterClientException() {
        this(null);
    }

    public TwitterClientException(Type type) {
        // A null type, including the one from the no-argument constructor, becomes UNKNOWN_ERROR,
        // so type is never null.
        this.type = (type == null) ? Type.UNKNOWN_ERROR : type;
    }
}
