package com.galnotra.sdk;

/** How a billing step ended: the billing response code, 0 being success. */
public class PayStatus {

    private final int responseCode;

    public PayStatus(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }
}
