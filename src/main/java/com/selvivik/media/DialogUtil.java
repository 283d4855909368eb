/*
 * Builds and shows three kinds of dialog on the given activity: a two-button message, a preset
 * cancel and confirm form of it, and a vertical list of choices made of plain TextViews. Every
 * method shows the dialog before returning it, and styling comes from the CustomAlertDialog style
 * and the shared row helper.
 */
package com.selvivik.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivik.R;
import com.selvivik.listener.DialogClickListener;
import com.selvivik.listener.DialogConfirmListener;

/**
 * Common dialogs.
 */
public class DialogUtil {

    /**
     * A message with two buttons: the first calls cancel(), the second confirm(dialog). Each
     * button takes the colour at its index.
     */
    public static Dialog showAlert(Activity activity, String title, String message, String[] buttons,
                                   int[] colors, final DialogConfirmListener listener) {
        // buttons needs at least two entries; index 0 becomes the negative button and index 1 the
        // positive one.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setNegativeButton(buttons[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.cancel();
            }
        });
        builder.setPositiveButton(buttons[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The DialogInterface handed to a button listener is the AlertDialog itself, so
                // the cast holds; the AlertDialog dismisses itself after either button's listener
                // returns.
                listener.confirm((Dialog) dialog);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Colours are set only after show(), because getButton returns the buttons only once the
        // dialog is created; with fewer than two colours the style's defaults stay.
        if (colors != null && colors.length > 1) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colors[0]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colors[1]);
        }
        return dialog;
    }

    /** A message with 取消 and 确定. */
    public static Dialog showOkCancel(Activity activity, String title, String message,
                                      DialogConfirmListener listener) {
        // Both buttons get the same colour, so only their order tells cancel from confirm.
        int color = activity.getResources().getColor(R.color.ang_007AFF);
        return showAlert(activity, title, message,
                new String[]{activity.getString(R.string.ang_cancel), activity.getString(R.string.ang_determine)},
                new int[]{color, color}, listener);
    }

    /**
     * A list of items under a title, with a 取消 row that cancels. Each item view's id is its
     * index. A tap calls onClick and then dismisses the dialog; its cancel listener fires only
     * when the user backs out.
     */
    public static Dialog showAlertItem(Activity activity, String title, String[] items,
                                       final DialogClickListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.CustomAlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = row(activity, title, R.color.ang_999999);
            layout.addView(titleView);
        }
        for (int i = 0; i < items.length; i++) {
            TextView item = row(activity, items[i], R.color.ang_007AFF);
            // The id is the item's index, so v.getId() tells the listener which entry was tapped,
            // e.g. 2 for items[2].
            item.setId(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, v);
                    // The listener runs before dismiss, so it can still use the dialog; dismiss,
                    // unlike cancel, does not fire a cancel listener.
                    dialog.dismiss();
                }
            });
            layout.addView(item);
        }
        TextView cancel = row(activity, activity.getString(R.string.ang_cancel), R.color.ang_999999);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so a cancel listener set by the caller fires here
                // just as for back or a tap outside.
                dialog.cancel();
            }
        });
        layout.addView(cancel);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    private static TextView row(Activity activity, String text, int colorRes) {
        TextView view = new TextView(activity);
        // 14dp converted to pixels for the screen density, e.g. 42px at a density of 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                activity.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(activity.getResources().getColor(colorRes));
        view.setText(text);
        return view;
    }
}
