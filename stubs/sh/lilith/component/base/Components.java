// Stand-in for the maker's component host (sh.lilith.component.base.Components), which isn't in this
// project: the called members only. The notch component reads the window's insets through the
// framework (WindowInsets, DisplayCutout) after the activity is laid out, and again after a
// configuration change or when the window gains focus, and reports them to its listener.
package sh.lilith.component.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import sh.lilith.component.notch.NotchApi;

public class Components {
    private final List<NotchApi.NotchComponentListener> mNotchListeners;

    private Components(Builder builder) {
        mNotchListeners = builder.mNotchListeners;
    }

    public static class Builder {
        private final List<NotchApi.NotchComponentListener> mNotchListeners = new ArrayList<>();

        public Builder(Activity activity) {
        }

        public Builder withComponent(NotchApi api, NotchApi.NotchComponentListener listener) {
            mNotchListeners.add(listener);
            return this;
        }

        public Components build() {
            return new Components(this);
        }
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        dispatchInsets(activity);
    }

    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        dispatchInsets(activity);
    }

    public void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            dispatchInsets(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onActivitySetRequestedOrientation(Activity activity, int requestedOrientation) {
    }

    public void onActivityDestroy(Activity activity) {
        mNotchListeners.clear();
    }

    private void dispatchInsets(Activity activity) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decor.getRootWindowInsets();
                int top = insets == null ? 0 : insets.getSystemWindowInsetTop();
                List<Rect> cutouts = new ArrayList<>();
                DisplayCutout cutout = insets == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? null : insets.getDisplayCutout();
                if (cutout != null) {
                    cutouts.addAll(cutout.getBoundingRects());
                    top = Math.max(top, cutout.getSafeInsetTop());
                }
                for (NotchApi.NotchComponentListener listener : new ArrayList<>(mNotchListeners)) {
                    Set<String> disabled = listener.getDisabledBrands();
                    if (disabled == null || !disabled.contains(Build.BRAND.toLowerCase(Locale.ROOT))) {
                        listener.onSafeAreaInsetsChanged(new Rect(0, 0, decor.getWidth(), top), cutouts);
                    }
                }
            }
        });
    }
}
