/*
 * Parses a String held in an Object to int or long, giving 0 for null, non-String or unparsable
 * input.
 */
package com.nortaro.utils;

public class ParseUtils {

    public static int parseIntOrZero(Object obj) {
        try {
            // For example, "42" gives 42, while an Integer 42 fails the cast and gives 0.
            return Integer.parseInt((String) obj);
        }
        catch (Exception e) {
            return 0;
        }
    }

    public static long parseLongOrZero(Object obj) {
        try {
            return Long.parseLong((String) obj);
        }
        catch (Exception e) {
            return 0;
        }
    }

}
