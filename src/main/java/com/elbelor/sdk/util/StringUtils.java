package com.elbelor.sdk.util;

/**
 * String checks that accept null.
 */
public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * True when both are null, or both have the same letters regardless of case.
     */
    public static boolean isSameIgnoreCase(String text, String other) {
        return text == null ? other == null : text.equalsIgnoreCase(other);
    }
}
