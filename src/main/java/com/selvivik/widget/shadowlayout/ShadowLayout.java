/*
 * A FrameLayout that runs after its XML attributes are applied and fills in a white rounded
 * background and a raised elevation when the layout supplied none.
 */
package com.selvivik.widget.shadowlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A card: a rounded white background raised by an elevation shadow, unless the layout gives its
 * own background.
 */
public class ShadowLayout extends FrameLayout {

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts dp to pixels: on a density-2 screen the radius becomes 16 px and the elevation
        // 8 px.
        float density = getResources().getDisplayMetrics().density;
        // The super constructor has already applied any android:background, so this branch runs
        // only when none was given.
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(8 * density);
            setBackground(background);
        }
        // An explicit elevation of 0 also reads as zero, so such a layout still gets 4 dp.
        if (getElevation() == 0) {
            setElevation(4 * density);
        }
    }
}
