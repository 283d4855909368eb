/*
 * A Button subclass that adds nothing: each constructor passes its arguments straight to Button,
 * so it looks and acts like a plain Button.
 */
package com.selvivik.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The library's plain button.
 */
public class MadeButton extends Button {

    public MadeButton(Context context) {
        super(context);
    }

    public MadeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MadeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
