/*
 * Shows a titled agree-or-refuse dialog and reports the choice to a DialogCallback as "1" for
 * agree or "0" for refuse; the close icon reports nothing. The title is stored before initView,
 * which inflates the layout, sets the title text and wires the three buttons, all from the
 * constructor. onCreate only widens the window to 80% of the display width.
 */
package com.fenberen.findplace.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivik.widget.view.MadeButton;
import com.fenberen.findplace.R;
import com.fenberen.findplace.callback.DialogCallback;

public class FriendAgreeDialog extends Dialog {

    DialogCallback callback;
    private MadeButton agreeButton;
    private MadeButton refuseButton;
    private ImageView closeButton;
    private String title;
    private TextView titleView;
    private View contentView;

    public FriendAgreeDialog(Context context, String title) {
        super(context, R.style.dialog_tran);
        // Assigned before initView because initView copies it into titleView.
        this.title = title;
        initView(context);
    }

    private void onAgreeClick(View v) {
        // Dismissing first means the callback runs with this dialog already closed; the same order
        // holds for refuse.
        this.dismiss();
        callback.callback("1");
    }

    private void onRefuseClick(View v) {
        this.dismiss();
        callback.callback("0");
    }

    private void onCloseClick(View v) {
        this.dismiss();
    }

    private void initView(Context context) {
        contentView = View.inflate(context, R.layout.dialog_friend_agree, null);
        titleView = contentView.findViewById(R.id.tv_title);

        agreeButton = contentView.findViewById(R.id.btn_agree);
        refuseButton = contentView.findViewById(R.id.btn_refuse);

        closeButton = contentView.findViewById(R.id.iv_close);


        setContentView(contentView);
        titleView.setText(title);
        agreeButton.setOnClickListener(this::onAgreeClick);
        refuseButton.setOnClickListener(this::onRefuseClick);
        closeButton.setOnClickListener(this::onCloseClick);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // For example, a display 720 pixels wide gives a window width of 576.
        params.width = (int) (d.getWidth() * 0.8F);

        getWindow().setAttributes(params);

    }

    /**
     * Must be called before agree or refuse is clicked, since both handlers call the callback
     * directly.
     */
    public void setSweeDialogInter(DialogCallback callback) {
        this.callback = callback;
    }
}
