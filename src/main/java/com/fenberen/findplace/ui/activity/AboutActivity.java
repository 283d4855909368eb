/*
 * Shows an "about us" screen with a titled bar whose return button closes it, plus a label with
 * the app's version name and build code. The status bar is tinted white.
 */
package com.fenberen.findplace.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selvivik.BaseActivity;
import com.selvivik.media.AppUtils;
import com.selvivik.media.StatusBarUtil;
import com.selvivik.widget.group.TitleBar;
import com.fenberen.findplace.R;

public class AboutActivity extends BaseActivity {
    private TitleBar titleBar;
    private TextView versionText;

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Relies on initData having already found versionText, since that is the only place it is
     * assigned.
     */
    @Override
    protected void initView() {
        // 版本号
        versionText.setText("V" + AppUtils.getAppVersionName(activity) + "  (build:" + AppUtils.getAppVersionCode(activity) + ")");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        versionText = findViewById(R.id.tv_version);
        titleBar = findViewById(R.id.title);
        titleBar.setTitle("关于我们");
        titleBar.setReturnListener(view -> onBackClick(view));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onBaseClick(View v) {
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColorForSwipeBack(activity, ContextCompat.getColor(this, R.color.ang_white), 0);
    }
}
