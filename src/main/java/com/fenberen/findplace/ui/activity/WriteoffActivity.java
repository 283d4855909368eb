/*
 * Lets a signed-in user delete their account after confirming a phone number with an SMS code. The
 * send-code button and the delete button both read the phone field and require exactly 11
 * characters after trimming. The send path posts only the phone; the delete path also posts the
 * typed code and the user id stored in preferences. A text watcher on the phone field enables the
 * send-code button once the field holds 11 or more characters, unless the button's countdown is
 * still running. A successful delete shows a toast, calls AppHelper.exitApp() and finishes the
 * activity.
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

import java.util.TreeMap;

public class WriteoffActivity extends BaseActivity {

    private TimeButton smsButton;

    private EditText phoneInput;
    private EditText codeInput;
    private ImageView clearIcon;
    /**
     * Holds the trimmed phone from the last click on either button; each click overwrites it
     * before validating.
     */
    private String phone = "";


    /**
     * The CallBack below only logs errors and shows the server message on a non-zero errcode, so a
     * successful send shows nothing from this code.
     */
    private void requestSmsCode(String phone) {

        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone", phone);

        // The header is built from the same map that is posted, after every entry has been put.
        Downloader.getInstance().url(ApiUrls.SEND_CODE).header(AppHelper.getHeader(params)).post(params).start(new CallBack());

    }

    private void removeAccount(String phone, String code) {

        // TreeMap keeps keys sorted, so the three entries iterate as phone, userId, verifyCode
        // whatever order they are put in.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone", phone);
        params.put("verifyCode", code);
        // The user id comes from preferences under key_sp_userid, not from the form.
        params.put("userId", PrefsUtils.getString("key_sp_userid"));

        Downloader.getInstance()
                .url(ApiUrls.USER_REMOVE_ACCOUNT)
                .header(AppHelper.getHeader(params))
                .post(params)
                .start(new Downloader.DownloadListener() {
                    @Override
                    public void onResponse(String result) {

                        Logger.t("httpRequest").json(result);
                        BaseResponse response = BaseResponse.resolve(result);
                        // errcode 0 is the only success case; any other value shows the server's
                        // message and leaves the user on this screen.
                        if (response.getErrcode() != 0) {
                            ToastUtils.makeToast(response.getMsg());
                            return;
                        }
                        ToastUtils.makeToast("注销成功");
                        AppHelper.exitApp();
                        finish();

                    }

                    @Override
                    public void onError(String reason) {
                        ToastUtils.makeToast(reason);
                    }
                });
    }

    /**
     * Listener for the send-code request only; onError logs the reason rather than showing it.
     */
    private class CallBack implements Downloader.DownloadListener {
        @Override
        public void onError(String reason) {
            Logger.t("httpRequest").json(reason);
        }

        @Override
        public void onResponse(String result) {
            Logger.t("httpRequest").json(result);
            BaseResponse response = BaseResponse.resolve(result);
            if (response.getErrcode() != 0) {
                ToastUtils.makeToast(response.getMsg());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_write_off;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, android.R.color.white));
        // phoneInput is assigned in initData, so initData must already have run, otherwise this
        // throws NullPointerException.
        this.phoneInput.addTextChangedListener(createPhoneWatcher(1));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        clearIcon = findViewById(R.id.img_clean_moblie);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

        smsButton = findViewById(R.id.btn_sms);
        smsButton.onCreate();
        // The label switches from the send text to the resend text; the length passed is 60 * 1000
        // = 60000.
        smsButton.setTextAfter(getString(R.string.ang_resend)).setTextBefore(getString(R.string.ang_send_sms)).setLenght(60 * 1000);

        smsButton.setOnClickListener(this);

        clearIcon.setOnClickListener(this);

    }

    @Override
    public void onBaseClick(View v) {
        switch (v.getId()) {

            case R.id.btn_login:  //注销账号
                phone = phoneInput.getText().toString().trim();
                // Example: " 13800138000 " trims to 11 characters and passes; a 10- or
                // 12-character value is rejected with a toast.
                if (phone.length() != 11) {
                    ToastUtils.makeToast("请输入正确的手机号码");
                    return;
                }

                // The code is checked only for emptiness and is passed untrimmed to removeAccount.
                if (TextUtils.isEmpty(codeInput.getText().toString())) {
                    ToastUtils.makeToast("请输入验证码");
                    return;
                }
                removeAccount(phone, codeInput.getText().toString());
                break;

            case R.id.btn_sms:

                phone = phoneInput.getText().toString().trim();
                if (phone.length() != 11) {
                    ToastUtils.makeToast("请输入正确的手机号码");
                    return;
                }
                requestSmsCode(phone);

                break;

            case R.id.img_clean_moblie:  //清除
                // Clearing the text also fires the phone watcher with length 0, which hides the
                // icon and disables the send-code button.
                phoneInput.setText("");
                clearIcon.setVisibility(View.GONE);
                break;

            case R.id.iv_back:   //返回
                finish();
                break;

        }
    }

    /**
     * Only kind 1, used for the phone field, has any effect.
     */
    private TextWatcher createPhoneWatcher(int kind) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if (kind == 1) {
                    // More than 10 characters counts as a full number; 12 characters still enable
                    // the button here, though the click handlers require exactly 11.
                    if (sequence.length() > 10) {
                        clearIcon.setVisibility(View.VISIBLE);
                        // getTime() above 0 means a countdown is still running, so the button
                        // stays disabled while its color still switches to the active one.
                        if (smsButton.getTime() <= 0) {
                            smsButton.setEnabled(true); //设置可点击
                        }
                        smsButton.setTextColor(getResources().getColor(R.color.ang_color_base));
                    } else {
                        clearIcon.setVisibility(View.GONE);
                        smsButton.setEnabled(false); //设置不可点击
                        smsButton.setTextColor(getResources().getColor(R.color.ang_999999));

                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };
    }


    @Override
    protected void onDestroy() {
        // The button's own teardown runs before the activity's.
        smsButton.onDestroy();
        super.onDestroy();
    }
}
