/*
 * Collects a phone number in a dialog and hands it to a DialogCallback when saved. The layout is
 * inflated and the listeners are attached in the constructor, while onCreate only sizes the window
 * to 80% of the display width. Save validates the input, invokes the callback and dismisses; close
 * only dismisses.
 */
package com.fenberen.findplace.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvivik.media.ToastUtils;
import com.selvivik.widget.view.MadeButton;
import com.fenberen.findplace.R;
import com.fenberen.findplace.callback.DialogCallback;

public class FriendAddDialog extends Dialog {

    DialogCallback callback;
    private EditText input;
    private MadeButton saveButton;
    private ImageView closeButton;
    private View contentView;

    public FriendAddDialog(Context context) {
        super(context, R.style.dialog_untran);
        initView(context);
    }

    private void onSaveClick(View v) {

        String value = input.getText().toString();
        // Rejects empty text and anything under 11 characters. Longer input passes, and the value
        // is not trimmed, so ten digits plus a trailing space (11 characters) are accepted.
        if (TextUtils.isEmpty(value) || value.length() < 11) {
            ToastUtils.makeToast("请输入正确的手机号码");
            return;
        }

        // callback must be set through setSweeDialogInter before Save is pressed, since it is used
        // here without a null check.
        callback.callback(input.getText().toString());
        this.dismiss();
    }

    private void onCloseClick(View v) {
         this.dismiss();
    }

    private void initView(Context context) {
        contentView = View.inflate(context, R.layout.dialog_friend_add, null);
        input = contentView.findViewById(R.id.et_info);
        saveButton = contentView.findViewById(R.id.btn_save);

        closeButton = contentView.findViewById(R.id.iv_close);


        setContentView(contentView);
        saveButton.setOnClickListener(this::onSaveClick);
        closeButton.setOnClickListener(this::onCloseClick);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Example: a 1080-pixel-wide display gives a window width of 864.
        params.width = (int) (d.getWidth() * 0.8F);
        getWindow().setAttributes(params);

    }

    public void setSweeDialogInter(DialogCallback callback) {
        this.callback = callback;
    }
}
