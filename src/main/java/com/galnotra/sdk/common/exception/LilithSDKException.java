/*
 * Checked exception the SDK raises, carrying only a message.
 */
package com.galnotra.sdk.common.exception;

public class LilithSDKException extends Exception {

    public LilithSDKException(String message) {
        super(message);
    }
}
