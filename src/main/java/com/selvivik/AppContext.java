/*
 * Keeps one application-wide Context in a static field so static helpers can reach it without
 * being handed one.
 */
package com.selvivik;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the library's static helpers.
 */
public class AppContext {

    private static Context context;

    /** Called once from Application.onCreate. */
    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return context;
    }
}
