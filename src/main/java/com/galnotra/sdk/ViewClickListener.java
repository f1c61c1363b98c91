/*
 * Single-method callback that receives the clicked view.
 */
package com.galnotra.sdk;

import android.view.View;

/**
 * 控件点击监听事件
 *
 */
public interface ViewClickListener {
    void onClick(View widget);
}
