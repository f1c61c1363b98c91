/*
 * Base activity for protocol screens that open linked pages in an embedded web view. Subclasses
 * call initWebLayout after setContentView. It requests the orientation and binds the safe-area,
 * back-button and web-container views. setupNotch then builds the WebViewController on the
 * safe-area layout and asks NotchUtil for the cutout height, which applyTopMargin turns into a
 * left or top margin by orientation. loadWebUrl shows the container and loads a page; the back
 * button and back key blank it and hide it again, and onDestroy destroys the controller.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galnotra.sdk.NotchUtil;
import com.galnotra.sdk.R;
import com.galnotra.sdk.WebViewController;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.util.LLog;

public class ProtocolBaseActivity extends BaseActivity {
    public WebViewController webHelper;
    public FrameLayout safeAreaLayout;
    public ImageButton backButton;
    public FrameLayout webViewContainer;
    public View placeholderView;
    public Context activityContext;
    /**
     * Static, so shared by every instance; it stays -1 until applyTopMargin first records the
     * orientation it read.
     */
    public static int lastScreenOrientation = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * On API 28 and up the window goes fullscreen and may draw into short-edge cutouts; older
     * versions only log. safeAreaLayout must already be bound because the controller is built on
     * it, and the context is cast to Activity, so an Activity must be passed.
     */
    private void setupNotch(Context context) {
        activityContext = context;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            } else {
                LLog.d("sdk_notch", "small than android P");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        webHelper = new WebViewController(safeAreaLayout);
        NotchUtil.requestNotchHeight((Activity) activityContext, new NotchUtil.NotchCallback() {
            @Override
            public void onHeightResult(int height) {
                LLog.d("sdk_notch", "BaseDialogActivity height is " + height);
                // The callback's height becomes the inset margin; landscape versus portrait
                // placement is decided inside applyTopMargin.
                applyTopMargin(height);
            }
        });
    }

    /**
     * Looks views up by id, so setContentView must already have run; setupNotch runs last because
     * it needs safeAreaLayout.
     */
    public void initWebLayout(final Context activity, int orientation) {
        setRequestedOrientation(orientation);
        safeAreaLayout = findViewById(R.id.ll_common_web_safe);
        backButton = findViewById(R.id.ib_back);
        webViewContainer = findViewById(R.id.ll_web_view);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webHelper != null) {
                    // Loading about:blank clears the page before the container is hidden, so a
                    // stale page is not shown on the next open.
                    webHelper.loadUrl(true, "about:blank");
                }
                webViewContainer.setVisibility(View.GONE);
            }
        });

        setupNotch(activity);
    }

    /**
     * Does nothing when initWebLayout has not bound the container; the title is set before loading
     * so it matches the new page.
     */
    public void loadWebUrl(String url, String description) {
        if (this.webViewContainer != null) {
            this.webViewContainer.setVisibility(View.VISIBLE);
            if (this.webHelper != null) {
                this.webHelper.setTitle(description);
                this.webHelper.loadUrl(true, url);
            }
        }
    }

    /**
     * Heights of zero or below clamp to 0. Example: 80 in SENSOR_LANDSCAPE gives leftMargin 80 and
     * topMargin 0, in PORTRAIT topMargin 80 and leftMargin 0, and in any unlisted orientation such
     * as UNSPECIFIED both stay 0. Right and bottom are always reset to 0, and a failed cast is
     * caught and printed.
     */
    public void applyTopMargin(int topMargin) {
        if (topMargin <= 0) {
            topMargin = 0;
        }

        if (safeAreaLayout == null) return;
        try {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) safeAreaLayout.getLayoutParams();
            if (params == null) {
                // With no existing params, full-size FrameLayout params are created so the margins
                // still apply.
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }

            // The notch inset goes to the left edge in these orientations and to the top edge in the portrait ones
            ProtocolBaseActivity.lastScreenOrientation = BaseActivity.getScreenOrientation();
            if (ProtocolBaseActivity.lastScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || ProtocolBaseActivity.lastScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || ProtocolBaseActivity.lastScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER) {
                params.leftMargin = topMargin;
                params.topMargin = 0;
            } else if (ProtocolBaseActivity.lastScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    || ProtocolBaseActivity.lastScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || ProtocolBaseActivity.lastScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                params.leftMargin = 0;
                params.topMargin = topMargin;
            } else {
                params.leftMargin = 0;
                params.topMargin = 0;
            }
            params.rightMargin = 0;
            params.bottomMargin = 0;

            safeAreaLayout.setLayoutParams(params);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.webHelper != null) {
            this.webHelper.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the web page showing and no history left to go back to, back blanks the page, hides
        // the container and is consumed; every other case goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webViewContainer.getVisibility() == View.VISIBLE && !this.webHelper.goBack()) {
            if (this.webHelper != null) {
                this.webHelper.loadUrl(true, "about:blank");
            }
            this.webViewContainer.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
