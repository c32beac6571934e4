/*
 * Null counts as empty in the emptiness tests, and two nulls count as equal in the comparisons.
 */
package com.elbelor.sdk.util;

/**
 * Null-safe string checks.
 */
public final class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isSame(String lhs, String rhs) {
        // null and "" are not the same: only null matches null.
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }

    public static boolean isSameIgnoreCase(String lhs, String rhs) {
        return lhs == null ? rhs == null : lhs.equalsIgnoreCase(rhs);
    }
}
