/*
 * Callback for DialogUtil.showAlertItem, which passes the dialog and the tapped row.
 */
package com.selvivik.listener;

import android.app.Dialog;
import android.view.View;

/**
 * A tap on one of a dialog's views.
 */
public interface DialogClickListener {

    void onClick(Dialog dialog, View v);
}
