package com.galnotra.sdk.base;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.galnotra.sdk.NotchUtil;

/**
 * The base of the SDK's dialog screens (panel or fullscreen): the window reaches into the display
 * cutout, and the content keeps clear of the notch, at the top in portrait and at the left in
 * landscape.
 */
public class BaseDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        requestNotchMargin();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        requestNotchMargin();
    }

    private void requestNotchMargin() {
        NotchUtil.requestNotchHeight(this, new NotchUtil.NotchCallback() {
            @Override
            public void onHeightResult(int height) {
                View content = findViewById(android.R.id.content);
                if (content == null) {
                    return;
                }
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                content.setPadding(landscape ? height : 0, landscape ? 0 : height, 0, 0);
            }
        });
    }
}
