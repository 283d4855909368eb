/*
 * A RelativeLayout that inflates its own fixed layout into itself when it is built, then lets
 * callers set the title text and the click listener of the left image.
 */
package com.selvivik.widget.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivik.R;

/**
 * A title bar: back button (iv_titlebar_left) and a centred title (tv_titlebar_title).
 */
public class TitleBar extends RelativeLayout {

    private ImageView returnView;
    private TextView titleView;

    public TitleBar(Context context) {
        // The shorter constructors chain down to the three-argument one, so the layout is inflated
        // exactly once whichever constructor the inflater or the calling code uses.
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated children become children of this view, which is
        // why the two findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.ang_view_title_bar, this, true);
        returnView = findViewById(R.id.iv_titlebar_left);
        titleView = findViewById(R.id.tv_titlebar_title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Sets the back button's listener. */
    public void setReturnListener(View.OnClickListener listener) {
        returnView.setOnClickListener(listener);
    }
}
