package com.galnotra.sdk.special.uiless.jni;

import com.galnotra.sdk.base.jni.JniBridge;

/**
 * The bridge of the UI-less flavour, which sets it in LilithUILess.initJniBridge.
 */
public class UILessJniBridge extends JniBridge {
}
