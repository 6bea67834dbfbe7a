/*
 * Holds what a login hands back to the game on top of the shared Result fields: the login type as
 * an int, the user's id and name, and the token, refresh token, auth code, sign and timestamp
 * strings, each stored and read through plain accessors with no checks.
 */
package com.lorravo.sdk.callback;

/**
 * 登录结果
 */
public class LoginResult extends Result {

    private int loginType;
    private String authCode;
    private String sign;
    private String timeStamp;
    private String token;
    private String userId;
    private String refreshToken;
    private String userName;

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Only loginType, userId and userName are added to Result's text, so token, refreshToken,
        // authCode, sign and timeStamp never appear in the printed string.
        return super.toString() + " loginType=" + loginType + ", userId=" + userId + ", userName=" + userName;
    }
}
