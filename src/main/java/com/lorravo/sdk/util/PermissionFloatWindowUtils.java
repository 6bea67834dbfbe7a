/*
 * Checks and requests the permission to draw over other apps. The shared instance holds no state:
 * a caller checks with checkCanShowFloatWindow and, when that is false, sends the player to the
 * system screen with grantShowFloatWindowPermission.
 */
package com.lorravo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限
 */
public class PermissionFloatWindowUtils {

    private static PermissionFloatWindowUtils instance;

    public static synchronized PermissionFloatWindowUtils getInstance() {
        if (instance == null) {
            instance = new PermissionFloatWindowUtils();
        }
        return instance;
    }

    /**
     * 本应用能否显示在其他应用上层
     */
    public boolean checkCanShowFloatWindow(Context context) {
        // Below API 23 this returns true without asking Settings, because canDrawOverlays only
        // exists from API 23 on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * 打开系统设置，让玩家允许悬浮窗
     */
    public void grantShowFloatWindowPermission(Activity activity) {
        // The package: URI opens the settings entry for this app. The outcome is not reported
        // back, so callers have to check again afterwards.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
