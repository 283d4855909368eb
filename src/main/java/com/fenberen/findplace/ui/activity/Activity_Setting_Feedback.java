/*
 * Feedback screen with a text box, a live "count/200" character counter, a button that copies a
 * support ID to the clipboard, and a submit button. Clicks on the return button, copy and submit
 * all go through onBaseClick. Submitting only checks that the trimmed text is not blank, then
 * shows a success toast and closes.
 */
package com.fenberen.findplace.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selvivik.BaseActivity;
import com.selvivik.media.StatusBarUtil;
import com.selvivik.media.ToastUtils;
import com.selvivik.widget.group.TitleBar;
import com.fenberen.findplace.R;
import com.fenberen.findplace.app.AppHelper;

public class Activity_Setting_Feedback extends BaseActivity {
    /**
     * Used only for the counter text; nothing in this class stops the user from typing past it.
     */
    private int maxLength = 200;
    private EditText inputEdit;


    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBar titleBar = findViewById(R.id.title);
        titleBar.setTitle("意见反馈");
        // The title bar's return button reports to this activity, and onBaseClick finishes on the
        // iv_titlebar_left case.
        titleBar.setReturnListener(this);
        inputEdit = findViewById(R.id.ed_input);
        TextView editNum = findViewById(R.id.tv_edit_num);
        findViewById(R.id.btn_submit_feedback).setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            // Holds the CharSequence passed to beforeTextChanged; its length is what
            // afterTextChanged reads to update the counter.
            private CharSequence text;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the shown count, so 57 characters reads "57/200" while 200 or 250 both read
                // "200/200".
                if (text.length() >= maxLength) {
                    editNum.setText(maxLength + "/" + maxLength);
                } else {
                    editNum.setText(text.length() + "/" + maxLength);
                }
            }
        });
    }

    @Override
    public void onBaseClick(View view) {
        switch (view.getId()) {
            case R.id.iv_titlebar_left:
                finish();
                break;
            case R.id.tv_copy:
                // Copies the fixed support ID; the toast tells the user to search for it in QQ.
                AppHelper.copyClipboard("example_support");
                ToastUtils.makeToast("复制成功！快打开QQ进行搜索添加吧~");
                break;
            case R.id.btn_submit_feedback:
                // Input made only of spaces trims to empty and is rejected the same as empty
                // input.
                if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    ToastUtils.makeToast("请输入反馈内容");
                    return;
                }
                ToastUtils.makeToast("反馈成功");
                finish();
                break;
        }
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColorForSwipeBack(activity, ContextCompat.getColor(this, R.color.ang_white), 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_feedback;
    }
}
