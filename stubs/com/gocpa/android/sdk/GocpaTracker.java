package com.gocpa.android.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the GoCPA SDK (not rebuilt): logs each report, with the settings of GocpaUtil,
 * under the tag "GoCPA". Nothing is sent anywhere.
 */
public class GocpaTracker {
    public static final String TAG = "GoCPA";
    private static GocpaTracker instance;

    public static synchronized GocpaTracker getInstance(Context context) {
        if (instance == null) {
            instance = new GocpaTracker();
        }
        return instance;
    }

    public void reportDevice() {
        Log.i(TAG, "reportDevice advertiser=" + GocpaUtil.advertiserId + " app=" + GocpaUtil.appId
                + " referral=" + GocpaUtil.referral);
    }

    public void reportEvent(String event, int amount, String currency) {
        Log.i(TAG, "reportEvent " + event + " " + amount + " " + currency);
    }
}
