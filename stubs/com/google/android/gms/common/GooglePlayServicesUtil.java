package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (not rebuilt). Answers SUCCESS for
 * availability unless a test's own call to setAvailability sets another code; logs each call
 * under the tag "PlayServices".
 */
public class GooglePlayServicesUtil {
    private static final String TAG = "PlayServices";
    private static int availability = ConnectionResult.SUCCESS;

    /** For tests only: the code that isGooglePlayServicesAvailable answers. */
    public static void setAvailability(int code) {
        Log.i(TAG, "setAvailability " + code);
        availability = code;
    }

    public static int isGooglePlayServicesAvailable(android.content.Context context) {
        Log.i(TAG, "isGooglePlayServicesAvailable " + context.getPackageName() + " -> " + availability);
        return availability;
    }

    /** Missing, outdated and disabled services can be fixed by the user. */
    public static boolean isUserRecoverableError(int code) {
        return code == ConnectionResult.SERVICE_MISSING
                || code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || code == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * A plain dialog saying Play services need attention; its button opens the store page of Play
     * services for a result with requestCode.
     */
    public static Dialog getErrorDialog(final int code, final Activity activity, final int requestCode) {
        Log.i(TAG, "getErrorDialog " + code + " requestCode " + requestCode);
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play 服務需要處理（錯誤 " + code + "）")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")), requestCode);
                    }
                })
                .create();
    }
}
