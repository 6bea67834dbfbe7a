/*
 * Enums naming the kind of result a callback reports and the third-party statistics target.
 */
package com.lorravo.sdk.callback;

/**
 * 回调与统计用到的常量
 */
public class GBConstants {

    /**
     * 回调结果的类型
     */
    public enum GBCallbackType {
        INIT, LOGIN, LOGOUT, PAY, SHARE, VERIFY
    }

    /**
     * 第三方统计类型
     */
    public enum GBTjDataType {
        DEFAULT, APPSFLYER, GOCPA, ALL
    }
}
