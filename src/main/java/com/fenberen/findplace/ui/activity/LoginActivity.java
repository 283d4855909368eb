/*
 * Phone-number and SMS-code login screen. A watcher on the phone field shows the clear icon and
 * enables the SMS button once more than 10 characters are typed. The SMS button enables only if
 * its 60-second countdown has finished. Both the SMS and login clicks need exactly 11 trimmed
 * characters. login posts the phone and code and saves the returned user id, phone and track id in
 * preferences. It then sends the login broadcast that MainActivity listens for, and closes.
 */
package com.fenberen.findplace.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.selvivik.BaseActivity;
import com.selvivik.media.Downloader;
import com.selvivik.media.PrefsUtils;
import com.selvivik.media.StatusBarUtil;
import com.selvivik.media.ToastUtils;
import com.selvivik.widget.view.TimeButton;
import com.orhanobut.logger.Logger;
import com.fenberen.findplace.R;
import com.fenberen.findplace.app.ApiUrls;
import com.fenberen.findplace.app.AppHelper;
import com.fenberen.findplace.model.BaseResponse;
import com.fenberen.findplace.model.dto.LoginDto;

import java.util.TreeMap;

public class LoginActivity extends BaseActivity {
    private EditText phoneEdit, codeEdit;
    private TimeButton smsButton;
    private ImageView cleanPhoneIcon;
    /**
     * Set from the trimmed phone field on each SMS or login click, so it holds the number most
     * recently sent.
     */
    private String phone = "";

    /**
     * Builds a watcher whose behaviour depends on type; only type 1, used for the phone field,
     * does anything.
     */
    private TextWatcher phoneTextWatcher(final int type) {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (type) {
                    case 1:
                        // Over 10 characters counts as a full number here, while the click
                        // handlers need exactly 11. So 12 characters still enable the button, but
                        // the click then shows the "enter a correct phone number" toast.
                        if (s.length() > 10) {
                            cleanPhoneIcon.setVisibility(View.VISIBLE);
                            // Enables the button only once the countdown is at 0 or below, so
                            // typing does not unlock it mid-countdown.
                            if (smsButton.getTime() <= 0) {//判断倒计时时间如果为0则恢复验证码按钮可点击状态
                                smsButton.setEnabled(true);
                            }
                            smsButton.setTextColor(getResources().getColor(R.color.ang_color_base));
                        } else {
                            cleanPhoneIcon.setVisibility(View.GONE);
                            smsButton.setEnabled(false);
                            smsButton.setTextColor(getResources().getColor(R.color.ang_999999));
                        }
                        break;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private void sendSmsCode(String _phone) {
        // A TreeMap keeps the parameters in key order, and the same map is handed to
        // AppHelper.getHeader and to the request body.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone", _phone);
        Downloader.getInstance().url(ApiUrls.SEND_CODE)
                .header(AppHelper.getHeader(params))
                .post(params)
                .start(new Downloader.DownloadListener() {
                    @Override
                    public void onResponse(String data) {
                        Logger.t("httpRequest").json(data);
                        BaseResponse response = BaseResponse.resolve(data);
                        // A non-zero errcode means the code was not sent, and the server's message
                        // is shown; success shows nothing.
                        if (response.getErrcode() != 0) {
                            ToastUtils.makeToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.makeToast(msg);
                    }
                });
    }

    private void login(String _phone, String _code) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone", _phone);
        params.put("verifyCode", _code);
        Downloader.getInstance().url(ApiUrls.USER_LOGIN)
                .post(params)
                .start(new Downloader.DownloadListener() {
                    @Override
                    public void onResponse(String data) {
                        LoginDto loginDto = AppHelper.httpRequest(data, LoginDto.class);
                        // A null result from AppHelper.httpRequest leaves the screen open with
                        // nothing saved.
                        if (loginDto != null) {
                            //缓存
                            PrefsUtils.putString("key_sp_userid", loginDto.getData().getId());
                            PrefsUtils.putString("key_sp_mobile", loginDto.getData().getPhone());
                            PrefsUtils.putString("key_sp_serviceId", loginDto.getData().getTrackId());
                            //通知同步信息
                            AppHelper.sendBroadcast("android.findplace.action.login_app");
                            finish();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.makeToast(msg);
                    }
                });
    }

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, android.R.color.white));
        phoneEdit.addTextChangedListener(phoneTextWatcher(1));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        cleanPhoneIcon = findViewById(R.id.img_clean_moblie);
        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_code);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_accord_login).setOnClickListener(this);//用户协议
        findViewById(R.id.tv_accord_privacy).setOnClickListener(this); //隐私政策
        smsButton = findViewById(R.id.btn_sms);
        smsButton.onCreate();
        // The countdown length is in milliseconds: 60 * 1000 = 60000, one minute before the button
        // can resend.
        smsButton.setTextAfter(getString(R.string.ang_resend)).setTextBefore(getString(R.string.ang_send_sms)).setLenght(60 * 1000);//一分钟
        smsButton.setOnClickListener(this);
        cleanPhoneIcon.setOnClickListener(this);
    }

    @Override
    public void onBaseClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.img_clean_moblie:
                phoneEdit.setText("");
                cleanPhoneIcon.setVisibility(View.GONE);
                break;
            case R.id.btn_sms:
                phone = phoneEdit.getText().toString().trim();
                // The trimmed number must be exactly 11 characters; both 10 and 12 are rejected
                // before any request is sent.
                if (phone.length() != 11) {
                    ToastUtils.makeToast("请输入正确的手机号码");
                    return;
                }
                sendSmsCode(phone);
                break;
            case R.id.btn_login:
                phone = phoneEdit.getText().toString().trim();
                if (phone.length() != 11) {
                    ToastUtils.makeToast("请输入正确的手机号码");
                    return;
                }
                // The code is checked untrimmed, so a code of only spaces passes this check and is
                // sent as typed.
                if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    ToastUtils.makeToast("请输入验证码");
                    return;
                }
                login(phone, codeEdit.getText().toString());
                break;
            case R.id.tv_accord_login:
                WebViewActivity.start(activity, ApiUrls.URL_YHXY, "用户协议");
                break;
            case R.id.tv_accord_privacy:
                WebViewActivity.start(activity, ApiUrls.URL_YSZC, "隐私政策");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with smsButton.onCreate() in initData and runs before the activity's own teardown.
        smsButton.onDestroy();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }
}
