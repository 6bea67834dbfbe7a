/*
 * Looks up resource ids by name at run time within the app's package, so the SDK's layouts, views,
 * strings, drawables and animations are found without a generated R class. Each typed getter
 * passes its resource type to getIdentifier.
 */
package com.lorravo.sdk.util;

import android.content.Context;

/**
 * 按名称和类型在应用包里查找资源 id
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /**
     * A name with no string resource resolves to id 0, and getString then throws
     * Resources.NotFoundException.
     */
    public static String getStrByRes(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists, so callers must treat 0 as not
        // found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
