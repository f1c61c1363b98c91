package com.galnotra.sdk.common.constant;

/**
 * The ways a purchase is paid, each sent to the server as its pay_type.
 */
public enum PayType {
    TYPE_GOOGLE(1);

    private final int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }
}
