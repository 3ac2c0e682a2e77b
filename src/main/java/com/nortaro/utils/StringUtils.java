/*
 * True only for null or the zero-length string; whitespace counts as content.
 */
package com.nortaro.utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String arg) {
        return arg == null || "".equals(arg);
    }

}
