/*
 * Launches the app from its launcher intent, checks that the splash comes first, grants its
 * permission request through Phone.allowPermissions, and expects the splash to start MainActivity
 * and finish.
 */
package com.fenberen.findplace;

import android.app.Activity;
import android.content.Intent;

import com.fenberen.findplace.ui.MainActivity;
import com.fenberen.findplace.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherAsksForLocationThenOpensMain() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenberen.findplace");
        Activity splash = Phone.launch(launch);
        assertTrue(splash instanceof SplashActivity);
        Phone.allowPermissions(splash);
        Activity main = next(splash);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(splash.isFinishing());
    }
}
