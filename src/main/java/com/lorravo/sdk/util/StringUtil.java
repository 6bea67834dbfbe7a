/*
 * Input checks for blank text, digits-only text and email shape. checkNothing treats null as
 * blank, and the other two return false for null.
 */
package com.lorravo.sdk.util;

import java.util.regex.Pattern;

/**
 * 输入检查
 */
public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean checkNothing(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * 全部是数字时为 true
     */
    public static boolean checkDigit(String text) {
        return text != null && text.matches("[0-9]+");
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
