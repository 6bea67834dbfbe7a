package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK (not rebuilt): the event names the SDK uses.
 */
public class AFInAppEventType {
    public static final String LOGIN = "af_login";
    public static final String PURCHASE = "af_purchase";
    public static final String CONTENT_VIEW = "af_content_view";
}
