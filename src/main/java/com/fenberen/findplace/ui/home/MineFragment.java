/*
 * Shows the account tab: the logged-in phone number or a "not logged in" label, the app version,
 * and rows that open feedback, agreement, privacy, about, login, account deletion, logout and
 * update-check flows. initData looks up the text views and registers this fragment as the click
 * listener on each row. initView then fills them from the login state, so it depends on initData
 * having run first. onBaseClick switches on the view id; logout goes through a confirm dialog and
 * the update check through an asynchronous HTTP callback.
 */
package com.fenberen.findplace.ui.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selvivik.BaseFragment;
import com.selvivik.bean.UpdateInfo;
import com.selvivik.listener.DialogConfirmListener;
import com.selvivik.media.AppUpdater;
import com.selvivik.media.AppUtils;
import com.selvivik.media.DialogUtil;
import com.selvivik.media.PrefsUtils;
import com.selvivik.media.ToastUtils;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.fenberen.findplace.R;
import com.fenberen.findplace.app.ApiUrls;
import com.fenberen.findplace.app.AppHelper;
import com.fenberen.findplace.callback.HttpCallback;
import com.fenberen.findplace.friend.FriendApi;
import com.fenberen.findplace.model.dto.UpDataSubDto;
import com.fenberen.findplace.ui.activity.AboutActivity;
import com.fenberen.findplace.ui.activity.Activity_Setting_Feedback;
import com.fenberen.findplace.ui.activity.LoginActivity;
import com.fenberen.findplace.ui.activity.WebViewActivity;
import com.fenberen.findplace.ui.activity.WriteoffActivity;

public class MineFragment extends BaseFragment {
    /**
     * Assigned in initData and read by initView, cleanInfo and initUserInfo; they stay null until
     * initData runs, and any earlier use throws NullPointerException.
     */
    private TextView tvPhone ,tvDestroyAccount , tvLogout ,tvVersionName;
    @Override
    protected void initView() {
        // Login state picks the header: logged out hides the destroy-account and logout entries,
        // logged in shows them with the stored phone number.
        if (!AppHelper.isLogin()) {
            cleanInfo();
        } else {
            initUserInfo();
        }

        // Prefixes the version name with V, so 1.2.0 reads V1.2.0.
        tvVersionName.setText("V" + AppUtils.getAppVersionName(activity));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_mine;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvDestroyAccount = (TextView) findViewById(R.id.tv_destroy_account);
        tvLogout = (TextView) findViewById(R.id.tv_logout);
        tvVersionName = (TextView) findViewById(R.id.tv_version_name);
        // Each row uses this fragment as its listener; onBaseClick below switches on these same
        // ids.
        findViewById(R.id.ll_kf).setOnClickListener(this);
        findViewById(R.id.ll_ys).setOnClickListener(this);
        findViewById(R.id.ll_version).setOnClickListener(this);
        findViewById(R.id.ll_about).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        findViewById(R.id.tv_destroy_account).setOnClickListener(this);
        findViewById(R.id.sl_open_vip).setOnClickListener(this);
        findViewById(R.id.ll_head).setOnClickListener(this);
        findViewById(R.id.ll_yhxy).setOnClickListener(this);


    }


    public void cleanInfo() {

        tvPhone.setText("未登录");
        tvDestroyAccount.setVisibility(View.GONE);
        tvLogout.setVisibility(View.GONE);

    }

    public void initUserInfo() {
        // The number shown is whatever preferences hold under key_sp_mobile; the login check
        // itself does not supply it.
        tvPhone.setText(PrefsUtils.getString("key_sp_mobile"));
        tvDestroyAccount.setVisibility(View.VISIBLE);
        tvLogout.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onBaseClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.ll_kf:
                startActivity(new Intent(this.activity, Activity_Setting_Feedback.class));
                break;
            case R.id.tv_destroy_account:
                // The deletion screen opens only for a logged-in user; cleanInfo also hides this
                // row when logged out.
                if (AppHelper.isLogin()) {
                    startActivity(new Intent(this.activity, WriteoffActivity.class));
                }

                break;
            case R.id.ll_head:
                // Tapping the header leads to login only when logged out; for a logged-in user it
                // does nothing.
                if (!AppHelper.isLogin()) {
                    startActivity(new Intent(this.activity, LoginActivity.class));
                }

                break;
            case R.id.ll_yhxy:
                WebViewActivity.start(activity, ApiUrls.URL_YHXY, "用户协议");
                break;
            case R.id.ll_ys:
                WebViewActivity.start(activity, ApiUrls.URL_YSZC, "隐私政策");
                break;

            case R.id.ll_about:
                Intent intent = new Intent(this.activity, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_logout:
                // Confirm dismisses the dialog before AppHelper.exitApp; cancel is empty, and
                // tapping outside also closes the dialog.
                DialogUtil.showOkCancel(activity, "提示", "退出登录", new DialogConfirmListener() {
                    @Override
                    public void confirm(Dialog dialog) {
                        dialog.dismiss();
                        AppHelper.exitApp();
                    }

                    @Override
                    public void cancel() {

                    }
                }).setCanceledOnTouchOutside(true);

                break;
            case R.id.ll_version:
                // The check is asynchronous: its result arrives later in one of the two callbacks
                // below, not before the break.
                FriendApi.httpCheckUpdate(new HttpCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        // An empty error message is read as "no update available", so the user
                        // sees the latest-version toast instead of a blank one.
                        if (TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.makeToast("当前已是最新版本");
                        } else {
                            ToastUtils.makeToast(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The response JSON is mapped onto UpdateInfo; forceUpdate equal to the
                        // string 1 marks a forced update, and any other value marks an optional
                        // one.
                        UpDataSubDto updateInfoDto = new Gson().fromJson(data, UpDataSubDto.class);

                        Logger.t("httpRequest").e(updateInfoDto.getUrl());
                        UpdateInfo updateInfo = new UpdateInfo();
                        updateInfo.setUrl(updateInfoDto.getUrl());
                        updateInfo.setUpdateMessage(updateInfoDto.getContent());
                        updateInfo.setVersion(updateInfoDto.getVersionCode());
                        if (updateInfoDto.getForceUpdate().equals("1")) {
                            updateInfo.setForce(true);
                        } else {
                            updateInfo.setForce(false);
                        }
                        boolean result = AppUpdater.httpProcessVersionString(activity,
                                updateInfo, 2);
                        // A false result from AppUpdater is reported to the user as already up to
                        // date.
                        if (!result) {
                            ToastUtils.makeToast("当前已是最新版本");
                        }

                    }
                });
                //检查版本号

                break;


            default:
                break;

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


}
