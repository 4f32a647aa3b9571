/*
 * A checked exception whose type field classifies a Facebook failure; a null or missing type
 * becomes UNKNOWN_ERROR, so type is never null.
 */
package com.mirotor.android.facebook;

public class FacebookClientException extends Exception {

    public enum Type { UNKNOWN_ERROR, DUPLICATE_POST, RATE_LIMIT_EXCEEDED, NOT_LOGGED_IN }

    private static final long serialVersionUID = -8401889011929284018L;

    public final Type type;

    public FacebookClientException() {
        this((Type)null);
    }

    public FacebookClientException(Type type) {
        super();
        this.type = type == null ? Type.UNKNOWN_ERROR : type;
    }
}
