/*
 * Thin wrapper over Log.d; String.valueOf turns a null message into the text "null", so Log.d
 * always gets a string.
 */
package com.selvivik.media;

import android.util.Log;

/**
 * Debug logging.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
