/*
 * Template for fragment pages: onCreateView inflates the subclass layout and hands over to
 * initData and initView, and a lazily built dialog gives pages a blocking loading spinner. The
 * inflated root is kept so findViewById searches only this page, and the spinner is closed when
 * the view is torn down.
 */
package com.selvivik;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Base tab page: inflates getLayoutId(), then runs initData and initView in that order. Clicks on
 * views that use this fragment as listener go to onBaseClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Activity activity;
    private View rootView;
    private Dialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        activity = getActivity();
        // rootView and activity are assigned first, so initData and initView can already use
        // findViewById and activity.
        initData(savedInstanceState);
        initView();
        return rootView;
    }

    public abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    public abstract void onBaseClick(View v);

    @Override
    public void onClick(View v) {
        onBaseClick(v);
    }

    /** Looks the id up inside this fragment's own view. */
    public View findViewById(int id) {
        // Null before onCreateView has run or when the id is not in this page.
        return rootView == null ? null : rootView.findViewById(id);
    }

    /** Shows a small modal loading indicator. */
    protected void showLoding() {
        // Built once and reused on later calls; with setCancelable(false) only closeLoding
        // dismisses it, not the back key.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(activity);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(activity));
            loadingDialog.setCancelable(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingDialog.show();
    }

    protected void closeLoding() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses the spinner before the view goes, so it does not stay on screen after the
        // page's view is gone.
        closeLoding();
        super.onDestroyView();
    }
}
