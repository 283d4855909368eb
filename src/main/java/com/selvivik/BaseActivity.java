/*
 * Template for the app's screens: subclasses supply the layout id, data setup, view setup and
 * click handling, and onCreate calls them in a fixed order after the status bar is coloured.
 */
package com.selvivik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.selvivik.media.SoundUtils;
import com.selvivik.media.StatusBarUtil;

/**
 * Base screen: sets the layout, colours the status bar, then runs initData and initView in that
 * order. Clicks on views that use this activity as listener go to onBaseClick.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        activity = this;
        setStatusBarColor();
        // Both run after setContentView, so findViewById works in them, and initData comes first,
        // so initView can fill views from data prepared there.
        initData(savedInstanceState);
        initView();
    }

    public abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    public abstract void onBaseClick(View v);

    /** White status bar; screens override this for their own colour. */
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.ang_white));
    }

    @Override
    public void onClick(View v) {
        onBaseClick(v);
    }

    /**
     * Delegates to SoundUtils.playSound; onClick never calls it, so subclasses play the sound
     * themselves.
     */
    public void playClickSound() {
        SoundUtils.playSound();
    }
}
