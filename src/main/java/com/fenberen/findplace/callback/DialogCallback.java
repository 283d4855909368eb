/*
 * Lets a dialog pass one text result back to whoever opened it.
 */
package com.fenberen.findplace.callback;

/**
 * Hands a dialog's result (the entered text, or "1"/"0" for agree/refuse) to its owner.
 */
public interface DialogCallback {

    void callback(String result);
}
