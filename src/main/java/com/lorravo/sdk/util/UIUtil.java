/*
 * Reads the default display's metrics through the activity's window manager and returns width,
 * then height, in pixels for the current rotation.
 */
package com.lorravo.sdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 界面尺寸
 */
public class UIUtil {

    /**
     * 屏幕宽和高（像素）
     */
    public static int[] getXY(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
