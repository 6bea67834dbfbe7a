package com.facebook;

import android.content.Context;
import android.util.Log;

/** Stands in for the Facebook SDK's set-up (not rebuilt): logs what it is given. */
public final class FacebookSdk {
    static final String TAG = "FacebookStandIn";

    public static void sdkInitialize(Context context) {
        Log.i(TAG, "sdkInitialize " + context.getPackageName());
    }

    public static void setApplicationId(String applicationId) {
        Log.i(TAG, "setApplicationId " + applicationId);
    }
}
