package com.galnotra.sdk.base.activity;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.galnotra.sdk.NotchUtil;
import com.galnotra.sdk.base.BaseActivity;

/**
 * A screen drawn edge to edge: fullscreen and immersive when the subclass says so, with one view
 * (its title bar) tinted and kept clear of the notch.
 */
public class NotchActivity extends BaseActivity {

    private final Rect topViewOfStatusBar = new Rect();

    /** Hides the system bars (immersive sticky) when true. */
    @Override
    public boolean isImmersive() {
        return false;
    }

    public boolean isFullscreen() {
        return false;
    }

    /** Extra padding of the notch-safe view, added to the notch inset; set before setContentView. */
    public void setTopViewOfStatusBar(Rect padding) {
        if (padding != null) {
            topViewOfStatusBar.set(padding);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        if (isImmersive()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /** Tints the view with the colour resource and pads it below (or, in landscape, beside) the notch. */
    public void setNotchSafeView(final View view, int colorRes) {
        if (view == null) {
            return;
        }
        view.setBackgroundColor(getResources().getColor(colorRes));
        NotchUtil.requestNotchHeight(this, new NotchUtil.NotchCallback() {
            @Override
            public void onHeightResult(int height) {
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                view.setPadding(topViewOfStatusBar.left + (landscape ? height : 0),
                        topViewOfStatusBar.top + (landscape ? 0 : height),
                        topViewOfStatusBar.right, topViewOfStatusBar.bottom);
            }
        });
    }
}
