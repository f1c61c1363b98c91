package com.galnotra.sdk.base.strategy.login;

/**
 * The start-up of a third-party sign-in's own SDK: the runtime makes its manager (TikTokManager)
 * when it starts and calls init, before any strategy of that sign-in runs.
 */
public class TikTokBaseStrategy {

    public void init() {
    }
}
