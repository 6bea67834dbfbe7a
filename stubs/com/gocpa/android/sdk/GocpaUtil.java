package com.gocpa.android.sdk;

import android.util.Log;

/**
 * Stand-in for the GoCPA SDK (not rebuilt): keeps the advertiser settings and logs them under
 * the tag "GoCPA".
 */
public class GocpaUtil {
    static String advertiserId;
    static String appId;
    static boolean referral;

    public static void setAdvertiserId(String id) {
        advertiserId = id;
        Log.i(GocpaTracker.TAG, "advertiserId=" + id);
    }

    public static void setAppId(String id) {
        appId = id;
        Log.i(GocpaTracker.TAG, "appId=" + id);
    }

    public static void setReferral(boolean value) {
        referral = value;
        Log.i(GocpaTracker.TAG, "referral=" + value);
    }
}
