package com.galnotra.sdk;

/**
 * What a purchase's developer payload carries (DevPayloadHelper): the game's context, where the
 * server notifies, and the buyer's app uid.
 */
public class PayContext {

    private String context;
    private String notifyUrl;
    private String appUid;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getAppUid() {
        return appUid;
    }

    public void setAppUid(String appUid) {
        this.appUid = appUid;
    }
}
