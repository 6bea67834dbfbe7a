package com.lorravo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 保存的账号信息，放在一个 SharedPreferences 文件里
 */
public class ShareFileUtil {

    private static final String FILE_NAME = "gameboss_user_info";

    public static void setSharePerence(Context context, Map<String, String> values) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    /**
     * 没有保存时返回 ""
     */
    public static String getSingerSting(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void cleanValue(Context context) {
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
