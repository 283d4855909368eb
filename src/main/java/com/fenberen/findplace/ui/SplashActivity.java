/*
 * Asks for coarse, fine and background location permission through XXPermissions when the splash
 * view starts. Whatever the user answers, the callback opens MainActivity and closes the splash
 * screen.
 */
package com.fenberen.findplace.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvivik.BaseActivity;
import com.hjq.permissions.XXPermissions;
import com.fenberen.findplace.R;

import java.util.List;

public class SplashActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        XXPermissions.with(this)
                .permission("android.permission.ACCESS_COARSE_LOCATION")
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .permission("android.permission.ACCESS_BACKGROUND_LOCATION")
                .request((permissions, allGranted) -> goToMain(permissions, allGranted));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void initData(Bundle bundle) {
    }

    @Override
    public void onBaseClick(View v) {

    }

    /**
     * Both branches open MainActivity and finish the splash, so the splash screen does not stay in
     * the back stack whatever the permission result.
     */
    private void goToMain(List<String> permissions, boolean allGranted) {
        if (allGranted) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
