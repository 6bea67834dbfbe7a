package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/** Stands in for the Facebook SDK's app events logger (not rebuilt): logs each call. */
public class AppEventsLogger {
    private static final String TAG = "FacebookStandIn";

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getClass().getName());
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivateApp " + context.getClass().getName());
    }
}
