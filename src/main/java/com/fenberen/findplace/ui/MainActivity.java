/*
 * Hosts the app's two tabs, the friends home screen and the "mine" screen, in one content
 * container, swapping them by hiding and showing fragments that are created the first time their
 * tab is opened. On start it shows the first tab. When a user is logged in it also starts
 * TrackService, fetches pending messages and checks for an app update. A receiver registered in
 * initData and unregistered in onDestroy reacts to the login and logout broadcasts. On login it
 * refreshes both fragments, restarts tracking and fetches messages again; on logout it clears both
 * fragments.
 */
package com.fenberen.findplace.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.selvivik.BaseActivity;
import com.selvivik.bean.UpdateInfo;
import com.selvivik.media.AppUpdater;
import com.selvivik.media.Downloader;
import com.selvivik.media.PrefsUtils;
import com.selvivik.media.StatusBarUtil;
import com.selvivik.media.ToastUtils;
import com.selvivik.widget.IconText;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.fenberen.findplace.R;
import com.fenberen.findplace.callback.HttpCallback;
import com.fenberen.findplace.app.ApiUrls;
import com.fenberen.findplace.app.App;
import com.fenberen.findplace.app.AppHelper;
import com.fenberen.findplace.friend.FriendApi;
import com.fenberen.findplace.model.dto.MessageDto;
import com.fenberen.findplace.model.dto.UpDataSubDto;
import com.fenberen.findplace.service.TrackService;
import com.fenberen.findplace.ui.dialog.FriendAgreeDialog;
import com.fenberen.findplace.ui.home.HomeFragment;
import com.fenberen.findplace.ui.home.MineFragment;

import java.util.TreeMap;

public class MainActivity extends BaseActivity {
    private IconText tabFirst, tabSecond;
    /**
     * Both fragments stay null until showTab first opens their tab, so every caller checks for
     * null before touching them.
     */
    private HomeFragment friendFragment;
    private MineFragment userFragment;

    /**
     * Receives only the two actions added by buildActionFilter; the login action is the same
     * string LoginActivity passes to AppHelper.sendBroadcast after saving the user's data.
     */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.findplace.action.exit_app".equals(action)) {//退出登录
                // Logout clears whichever fragments exist; a tab not yet opened has nothing to
                // clear.
                if (friendFragment != null) {
                    friendFragment.cleanInfo();
                }
                if (userFragment != null) {
                    userFragment.cleanInfo();
                }
            } else if ("android.findplace.action.login_app".equals(action)) {//登录
                // Login repeats what initView does for a logged-in user, because initView only
                // does it when AppHelper.isLogin() was already true at start.
                startService(new Intent(MainActivity.this, TrackService.class));
                if (userFragment != null) {
                    userFragment.initUserInfo();
                }
                if (friendFragment != null) {
                    friendFragment.initFriendList();
                }
                loadMessages();//同时获取消息
            }
        }
    };

    /**
     * Sends the update request through FriendApi and copies the returned url, content, version
     * code and force flag into an UpdateInfo for AppUpdater.
     */
    private void checkUpdate() {
        HttpCallback updateCallback = new HttpCallback() {
            @Override
            public void onError(String msg) {
                ToastUtils.makeToast(msg);
            }

            @Override
            public void onSuccess(String str) {
                UpDataSubDto data = new Gson().fromJson(str, UpDataSubDto.class);
                Logger.t("httpRequest").e(data.getUrl());
                UpdateInfo info = new UpdateInfo();
                info.setUrl(data.getUrl());
                info.setUpdateMessage(data.getContent());
                info.setVersion(data.getVersionCode());
                // Only the exact string "1" turns on forced update; any other value, such as "0",
                // leaves it optional.
                if (data.getForceUpdate().equals("1")) {//强制更新
                    info.setForce(true);
                } else {
                    info.setForce(false);
                }
                // A false result from AppUpdater is reported as "already the latest version".
                if (!AppUpdater.httpProcessVersionString(activity, info, 2)) {
                    ToastUtils.makeToast("当前已是最新版本");
                }
            }
        };
        FriendApi.httpCheckUpdate(updateCallback);
    }

    private void resetTabSelection() {
        tabFirst.setSelected(false);
        tabSecond.setSelected(false);
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * exit hint.
     */
    private long lastBackPressTime = 0;//记录上次按下返回键的时间

    /**
     * Hides every fragment created so far, so that after showTab only the chosen one is visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (friendFragment != null) {
            transaction.hide(friendFragment);
        }
        if (userFragment != null) {
            transaction.hide(userFragment);
        }
    }

    //好友申请消息
    private void loadMessages() {
        TreeMap<String, String> params = new TreeMap<>();
        // Asks for the first page of 10 messages for the user id saved under key_sp_userid at
        // login.
        params.put("current", "1");
        params.put("size", "10");
        params.put("userId", PrefsUtils.getString("key_sp_userid"));
        Downloader.getInstance().url(ApiUrls.USER_GET_MESSAGE)
                .post(params)
                .start(new Downloader.DownloadListener() {
                    @Override
                    public void onResponse(String data) {
                        MessageDto msgResponse = AppHelper.httpRequest(data, MessageDto.class);
                        // Only the first returned message is looked at; an empty or missing list
                        // shows nothing.
                        if (msgResponse != null && msgResponse.getData() != null && msgResponse.getData().size() > 0) {
                            MessageDto.DataDTO messageDto = msgResponse.getData().get(0);
                            // The accept/refuse dialog appears only when that message has type 1
                            // and state 0, and it shows the sender's phone.
                            if (messageDto.getType() == 1 && messageDto.getState() == 0) {
                                FriendAgreeDialog mDialog = new FriendAgreeDialog(activity, messageDto.getSenderPhone());
                                mDialog.show();
                                mDialog.setSweeDialogInter(currentItem -> handleFriendRequest(messageDto, currentItem));
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
    }

    private void handleFriendRequest(MessageDto.DataDTO messageDto, String currentItem) {
        // Refuses when currentItem is a suffix of "0", for example "0"; any other value, such as
        // "1", accepts.
        if ("0".endsWith(currentItem)) {//拒绝
            FriendApi.friendRefuse(messageDto.getId());
        } else {//同意
            FriendApi.friendAgree(messageDto.getSenderId(), messageDto.getId(), new HttpCallback() {
                @Override
                public void onError(String msg) {
                }

                @Override
                public void onSuccess(String msg) {
                    // After an accept succeeds, the friend list is reloaded so the new friend
                    // appears.
                    if (friendFragment != null) {
                        friendFragment.initFriendList();
                    }
                }
            });
        }
    }

    private static IntentFilter buildActionFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.findplace.action.exit_app");
        intentFilter.addAction("android.findplace.action.login_app");
        return intentFilter;
    }

    /**
     * Tab 1 is the friends fragment and tab 2 the mine fragment; any other number only hides both
     * and commits.
     */
    private void showTab(int currentTab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (currentTab) {
            case 1://好友（首页）
                if (friendFragment == null) {
                    friendFragment = new HomeFragment();
                    transaction.add(R.id.mContent, friendFragment);
                } else
                    transaction.show(friendFragment);
                break;
            case 2://我的
                if (userFragment == null) {
                    userFragment = new MineFragment();
                    transaction.add(R.id.mContent, userFragment);
                } else
                    transaction.show(userFragment);
                break;
            default:
                break;
        }
        // Allowing state loss keeps the commit from throwing if the activity's state has already
        // been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initView() {
        StatusBarUtil.setTransparentWindow(activity, true);
        showTab(1);
        // Tracking and message loading need a logged-in user; the update check below runs either
        // way.
        if (AppHelper.isLogin()) {
            startService(new Intent(this, TrackService.class));
            loadMessages();
        }
        checkUpdate();
    }

    @Override
    protected void initData(Bundle bundle) {
        tabFirst = findViewById(R.id.mIconText1);
        tabSecond = findViewById(R.id.mIconText2);
        tabFirst.setOnClickListener(this);
        tabSecond.setOnClickListener(this);
        // Not exported, so apps outside this one cannot deliver these actions; onDestroy
        // unregisters this same receiver.
        ContextCompat.registerReceiver(this, exitReceiver, buildActionFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBaseClick(View v) {
        // Clears both tab highlights, then marks only the clicked one before switching the
        // fragment.
        resetTabSelection();
        v.setSelected(true);
        switch (v.getId()) {
            case R.id.mIconText1://首页
                showTab(1);
                break;
            case R.id.mIconText2://我的
                showTab(2);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(exitReceiver);
    }

    /**
     * A back press within 2000 ms of the last hint exits. For example, a press at 10000 ms shows
     * the hint and stores 10000; a press at 11500 (1500 ms later) finishes and calls App.exit(); a
     * press at 13000 instead (3000 ms later) shows the hint again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 判断距离上次按下返回键的时间间隔是否超过2秒
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                // 提醒用户再按一次退出程序
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis(); // 更新上次按下返回键的时间
            } else {
                this.finish();  // 再按一次退出程序
                App.exit();
            }
            // Returning true consumes the back key here, so the default back handling does not run
            // for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }
}
