/*
 * Builds toasts from custom layouts inflated with the application context, so they can be shown
 * without an activity. Text toasts sit 80dp above the chosen gravity edge. Icon toasts add an
 * image and use no offset. Both the duration passed to makeText and the one set afterwards follow
 * isShort.
 */
package com.selvivik.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivik.AppContext;
import com.selvivik.R;

@SuppressLint("ShowToast")
public class ToastUtils {
    /**
     * Converts dp to pixels with the display density and truncates the result; for example, 80dp
     * at density 2.75 gives 220px.
     */
    private static int dpToPx(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public static Context getContext() {
        return AppContext.getContext();
    }

    /**
     * 自定义 Toast，带图标
     */
    public static void makeCustomToast(int iconRes, String message, boolean isShort, int gravity) {
        Context context = getContext();
        View view = View.inflate(context, R.layout.ang_view_toast_custom, null);
        ImageView mImgToast = view.findViewById(R.id.img_toast);
        mImgToast.setImageResource(iconRes);

        TextView mtvToast = view.findViewById(R.id.tv_toast);
        mtvToast.setText(message);
        Toast toast = Toast.makeText(context, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setView(view);
        toast.setDuration(isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        // The gravity is applied with a zero offset, so this toast sits right against the chosen
        // edge, unlike the text toast.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void makeToast(String message) {
        // A null or empty message is skipped, so no blank toast appears.
        if (!TextUtils.isEmpty(message)) {
            makeToast(message, true, Gravity.BOTTOM);
        }
    }

    public static void makeToast(int resId) {
        // Unlike the String overload, this one has no emptiness check; the resolved string is
        // shown as it is.
        makeToast(getContext().getResources().getString(resId), true, Gravity.BOTTOM);
    }

    public static void makeToast(String message, boolean isShort, int gravity) {
        Context context = getContext();
        View view = View.inflate(context, R.layout.ang_view_toast_text, null);
        TextView mtvToast = view.findViewById(R.id.tv_toast);
        mtvToast.setText(message);
        Toast toast = Toast.makeText(context, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setView(view);
        toast.setDuration(isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        // The y-offset of 80dp is measured from the gravity edge; with Gravity.BOTTOM it lifts the
        // toast 80dp above the bottom.
        toast.setGravity(gravity, 0, dpToPx(context, 80));
        toast.show();
    }

}
