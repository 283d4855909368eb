/*
 * Reports one backend request's outcome as text.
 */
package com.fenberen.findplace.callback;

/**
 * Answer of a backend request: the useful text on success, a message on failure.
 */
public interface HttpCallback {

    void onSuccess(String data);

    void onError(String msg);
}
