package com.lorravo.sdk.usersystem.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lorravo.sdk.customerservice.CustomerActivity;
import com.lorravo.sdk.payment.GamebossMycardActivity;
import com.lorravo.sdk.usersystem.GamebossLoginActivity;
import com.lorravo.sdk.util.ResourceUtil;

/**
 * The floating "GB" window at the screen's left edge and the menu window that a tap on it opens.
 * At most one of each is shown; both are added through the activity's WindowManager.
 */
public class FloatWindowManager {
    private static View smallWindow;
    private static View bigWindow;

    public static void createSmallWindow(final Activity activity) {
        if (smallWindow != null) return;
        smallWindow = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(activity, "gameboss_float_small"), null);
        smallWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createBigWindow(activity);
            }
        });
        getWindowManager(activity).addView(smallWindow,
                getParams(Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }

    public static void removeSmallWindow(Activity activity) {
        if (smallWindow != null) {
            getWindowManager(activity).removeView(smallWindow);
            smallWindow = null;
        }
    }

    /**
     * The menu stays until one of its items or its close item is tapped; the small window stays
     * beside it.
     */
    private static void createBigWindow(final Activity activity) {
        if (bigWindow != null) return;
        bigWindow = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(activity, "gameboss_float_menu"), null);
        setItem(activity, "gameboss_float_account", loginIntent(activity, "account_manager"));
        setItem(activity, "gameboss_float_fans", loginIntent(activity, "fans"));
        setItem(activity, "gameboss_float_service", new Intent(activity, CustomerActivity.class));
        setItem(activity, "gameboss_float_pay", new Intent(activity, GamebossMycardActivity.class));
        setItem(activity, "gameboss_float_close", null);
        getWindowManager(activity).addView(bigWindow, getParams(Gravity.CENTER));
    }

    public static void removeBigWindow(Activity activity) {
        if (bigWindow != null) {
            getWindowManager(activity).removeView(bigWindow);
            bigWindow = null;
        }
    }

    /**
     * A tap on the item closes the menu, then starts the intent when there is one.
     */
    private static void setItem(final Activity activity, String idName, final Intent intent) {
        bigWindow.findViewById(ResourceUtil.getId(activity, idName)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeBigWindow(activity);
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                    }
                });
    }

    private static Intent loginIntent(Activity activity, String loginKey) {
        Intent intent = new Intent(activity, GamebossLoginActivity.class);
        intent.putExtra("login_key", loginKey);
        return intent;
    }

    private static WindowManager getWindowManager(Activity activity) {
        return (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Both windows wrap their content and never take the key focus from the game.
     */
    private static WindowManager.LayoutParams getParams(int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = gravity;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }
}
