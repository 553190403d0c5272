package com.ali.unit.rule.util.lang;

public class StringUtils {

    /**
     * True for null, "" and text of white space only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
