/*
 * TextView for a tab that recolours its text and compound drawables each time its selected state
 * is set, and once at construction.
 */
package com.selvivik.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvivik.R;

/**
 * A bottom tab: the icon (android:drawableTop) over the word. Selected, the word and icon take
 * ang_color_base; otherwise ang_999999.
 */
public class IconText extends TextView {

    public IconText(Context context) {
        this(context, null);
    }

    public IconText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public IconText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super, so drawables from XML attributes are already in place to be tinted.
        applyState();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        applyState();
    }

    private void applyState() {
        int color = getResources().getColor(isSelected() ? R.color.ang_color_base : R.color.ang_999999);
        setTextColor(color);
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                // mutate() gives this view its own drawable state, so tinting one tab does not
                // recolour the same icon used elsewhere; SRC_IN keeps the icon's shape and
                // replaces its colour.
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
