package com.facebook;

/** Stands in for the Facebook SDK's FacebookException (not rebuilt). */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
