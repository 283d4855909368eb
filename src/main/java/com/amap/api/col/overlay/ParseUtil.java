/*
 * Parses trimmed text into int, long or double and gives 0 on any failure. Every Throwable is
 * caught, so null text also gives 0, as does an out-of-range value such as "3000000000" for
 * parseInt.
 */
package com.amap.api.col.overlay;

/**
 * Number parsing that gives 0 for text that is not a number.
 */
public class ParseUtil {

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Throwable e) {
            return 0;
        }
    }

    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Throwable e) {
            return 0L;
        }
    }

    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Throwable e) {
            return 0d;
        }
    }
}
