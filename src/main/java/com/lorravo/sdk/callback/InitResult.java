/*
 * Result of initialisation that adds an access token, its type and an expiry count as plain
 * settable fields; the token's accessors are named getAccessAoken and setAccessAoken.
 */
package com.lorravo.sdk.callback;

/**
 * 初始化结果
 */
public class InitResult extends Result {

    private String accessAoken;
    private String tokenType;
    private int expires;

    public String getAccessAoken() {
        return accessAoken;
    }

    public void setAccessAoken(String accessAoken) {
        this.accessAoken = accessAoken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }
}
