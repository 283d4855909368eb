/*
 * Callback for DialogUtil.showAlert; confirm gets the dialog, cancel gets nothing.
 */
package com.selvivik.listener;

import android.app.Dialog;

/**
 * Answers of a two-button dialog.
 */
public interface DialogConfirmListener {

    void confirm(Dialog dialog);

    void cancel();
}
