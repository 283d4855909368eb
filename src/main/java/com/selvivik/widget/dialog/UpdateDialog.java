/*
 * Wraps a view built by the caller in a dialog that takes its context from that view, drops the
 * title bar and makes the window background transparent.
 */
package com.selvivik.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * The update dialog, showing the given content view on a transparent window.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(View contentView) {
        super(contentView.getContext());
        // This has to come before setContentView, because Android refuses a window feature request
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
