/*
 * Wraps an Android Toast that is built once, up front; the private constructor leaves the two
 * makeText factories as the only way in, and show then displays the toast.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast for the SDK's short messages.
 */
public class ToastBuilder {

    private final Toast toast;

    private ToastBuilder(Toast toast) {
        this.toast = toast;
    }

    public static ToastBuilder makeText(Context context, CharSequence text, int duration) {
        return new ToastBuilder(Toast.makeText(context, text, duration));
    }

    /**
     * resId must name a string resource, or Toast.makeText throws Resources.NotFoundException.
     */
    public static ToastBuilder makeText(Context context, int resId, int duration) {
        return new ToastBuilder(Toast.makeText(context, resId, duration));
    }

    public void show() {
        toast.show();
    }
}
