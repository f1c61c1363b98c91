package com.galnotra.sdk.common.callback;

/**
 * The two answers of a confirm dialog.
 */
public interface DialogCallback {

    void agree();

    void cancel();
}
