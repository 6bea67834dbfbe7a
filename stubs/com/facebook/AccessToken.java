package com.facebook;

/**
 * Stands in for the Facebook SDK's AccessToken (not rebuilt). It also keeps the account's email,
 * which the stand-in's Graph "me" request answers.
 */
public class AccessToken {
    private final String token;
    private final String userId;
    final String email;

    public AccessToken(String token, String userId, String email) {
        this.token = token;
        this.userId = userId;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
