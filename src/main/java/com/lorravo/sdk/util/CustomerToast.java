/*
 * Shows short SDK toasts, either from a string resource id or from literal text. Both overloads
 * use Toast.LENGTH_SHORT and show at once.
 */
package com.lorravo.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * SDK 的提示
 */
public class CustomerToast {

    public static void showToast(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
