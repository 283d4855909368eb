/*
 * Sets the status bar colour or makes it transparent, and picks dark or light status bar icons to
 * match. setColor estimates the colour's brightness to choose the icons, and setColorForSwipeBack
 * darkens a colour before handing it to setColor.
 */
package com.selvivik.media;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar.
 */
public class StatusBarUtil {

    /** Dark status bar icons on a light colour, light icons on a dark one. */
    private static void setDarkIcons(Window window, boolean dark) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; other system UI flags already set are kept.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    private static boolean isLight(int color) {
        // Weighted RGB brightness from 0 to 255; above 186 counts as light, e.g. white gives 255
        // and dark icons, pure red about 76 and light icons.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 186;
    }

    /**
     * Lets the content draw under a transparent status bar; darkIcons gives dark status bar
     * icons for a light page.
     */
    public static void setTransparentWindow(Activity activity, boolean darkIcons) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and the draw-backgrounds flag added because
        // setStatusBarColor takes effect only under that combination.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        setDarkIcons(window, darkIcons);
    }

    /** Fills the status bar with the colour. */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setDarkIcons(window, isLight(color));
    }

    /**
     * Fills the status bar with the colour darkened by a black layer of the given alpha
     * (0 keeps the colour, 255 is black).
     */
    public static void setColorForSwipeBack(Activity activity, int color, int statusBarAlpha) {
        // keep is the share of each channel left, e.g. alpha 51 leaves 0.8, so a red of 200
        // becomes 160; the +0.5 rounds to nearest.
        float keep = 1 - statusBarAlpha / 255f;
        int darkened = Color.argb(255, (int) (Color.red(color) * keep + 0.5),
                (int) (Color.green(color) * keep + 0.5), (int) (Color.blue(color) * keep + 0.5));
        setColor(activity, darkened);
    }
}
