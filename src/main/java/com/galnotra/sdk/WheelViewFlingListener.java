/*
 * Forwards a fling's vertical velocity to WheelView.scrollBy, ignoring horizontal velocity and
 * both events.
 */
package com.galnotra.sdk;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galnotra.sdk.base.pickerview.lib.WheelView;

public final class WheelViewFlingListener extends GestureDetector.SimpleOnGestureListener {
    public final WheelView wheelView;

    public WheelViewFlingListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.scrollBy(velocityY);
        // Returning true marks the fling as consumed.
        return true;
    }
}
