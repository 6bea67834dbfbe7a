package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the InMobi SDK (not rebuilt): logs the key it is started with, under the tag
 * "InMobi".
 */
public class InMobi {
    public static void initialize(Context context, String appKey) {
        Log.i("InMobi", "initialize key=" + appKey);
    }
}
