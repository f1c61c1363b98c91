/*
 * Provides a dialog-style activity frame with a title bar and a content area, and sends every
 * subclass setContentView call into that area. onCreate picks the panel or fullscreen layout using
 * the isFullscreen and getContentLayoutParams hooks and binds the frame's views. It then wires the
 * left button to handleBack and the right one to onRightButtonClick, and applies any scale passed
 * in the intent. The root's scale is cached in scaleX and scaleY after onCreate and after every
 * configuration change, and the setters below restyle the bar and the root.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseDialogActivity;

/**
 * 带标题栏的Activity模板，子类通过setContentView填充内容区域
 */
public class CommonTitleActivity extends BaseDialogActivity {
    /**
     * Bound in onCreate; any id that the chosen layout lacks leaves its field null.
     */
    public FrameLayout rootLayout;
    public FrameLayout titleLayout;
    public TextView titleText;
    public View divider;
    public FrameLayout contentLayout;
    public View leftButton;
    public View rightButton;

    /**
     * Cached root scale, refreshed only by saveScale and starting at 1.
     */
    public float scaleX = 1;
    public float scaleY = 1;

    /**
     * Intent extra holding a float factor that onCreate multiplies into the root's scale.
     */
    public static final String APPENDED_SCALE = "appended_scale";

    /**
     * 标题是否隐藏，默认显示
     *
     * @return 是否隐藏标题
     */
    public boolean isTitleHidden() {
        return false;
    }

    /**
     * 是否全屏展示，默认面板式
     *
     * @return 是否全屏展示
     */
    public boolean isFullscreen() {
        return false;
    }

    /**
     * 标题布局的LayoutParams，非全屏时生效
     *
     * @return 为null时使用默认布局参数
     */
    public ViewGroup.LayoutParams getContentLayoutParams() {
        return null;
    }

    /**
     * The bar is shown only when modifyVisibility is true and isTitleHidden returns false. A null
     * content still updates that visibility but keeps the current content; any other view replaces
     * everything in the content area.
     */
    private void setContent(View content, boolean modifyVisibility) {
        titleLayout.setVisibility(modifyVisibility && !isTitleHidden() ? View.VISIBLE : View.GONE);
        if (content == null) {
            return;
        }
        contentLayout.removeAllViews();
        contentLayout.addView(content);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's layout_ attributes; the content
        // frame's defaults apply when the view is added.
        setContent(getLayoutInflater().inflate(layoutResID, null), true);
    }

    @Override
    public void setContentView(View view) {
        setContent(view, true);
    }

    /**
     * Back presses and the left button both go through handleBack, so one override covers both.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        saveScale();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-null params apply only to the panel layout; a fullscreen activity ignores them.
        ViewGroup.LayoutParams params = getContentLayoutParams();
        if (null == params) {
            // Uses the superclass method, because this class's override would try to place the
            // frame inside contentLayout, which is not bound yet.
            super.setContentView(isFullscreen() ? R.layout.lilith_sdk_dialog_activity_common_fullscreen
                    : R.layout.lilith_sdk_dialog_activity_common_title);
        } else {
            if (!isFullscreen()) {
                View titleView =
                        LayoutInflater.from(this).inflate(R.layout.lilith_sdk_dialog_activity_common_title, null);
                super.setContentView(titleView, params);
            } else {
                super.setContentView(R.layout.lilith_sdk_dialog_activity_common_fullscreen);
            }
        }

        rootLayout = findViewById(R.id.root);
        titleLayout = findViewById(R.id.title);
        titleText = findViewById(R.id.title_text);
        divider = findViewById(R.id.divider);
        contentLayout = findViewById(R.id.content);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);

        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });
        }

        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightButtonClick();
                }
            });
        }

        // Apply the scale appended through the intent extra
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(APPENDED_SCALE)) {
            float scale = intent.getFloatExtra(APPENDED_SCALE, 1f);
            if (rootLayout != null) {
                // The factor multiplies the root's existing scale. Example: a root at 1.0 with an
                // extra of 0.8 ends at 0.8 on both axes. Without the extra, the scale is left
                // unchanged.
                float sx = rootLayout.getScaleX() * scale;
                float sy = rootLayout.getScaleY() * scale;
                rootLayout.setScaleX(sx);
                rootLayout.setScaleY(sy);
            }
        }
        // Runs whether or not a scale was applied, so the getters report the root's actual scale.
        saveScale();

        // 默认不显示右边按钮
        setRightButtonVisibility(View.GONE);
        // 默认背景色
        setRootBackgroundColor(getResources().getColor(R.color.lilith_sdk_common_background));
    }

    /**
     * Calls the superclass back handling directly; routing through this class's onBackPressed
     * would call back here again.
     */
    public void handleBack() {
        super.onBackPressed();
    }

    public void onRightButtonClick() {
    }

    /**
     * With no root view, the cached values stay as they were.
     */
    private void saveScale() {
        if (rootLayout != null) {
            scaleX = rootLayout.getScaleX();
            scaleY = rootLayout.getScaleY();
        }
    }

    /**
     * Returns the cached value, which is refreshed only in onCreate and on configuration changes.
     */
    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * 设置Content区域margin
     *
     * @param rect left/top/right/bottom 分别对应四边的margin
     */
    public void setContentMargins(Rect rect) {
        // A null rect or a missing content view makes the call do nothing.
        if (rect == null) {
            return;
        }

        if (contentLayout == null) {
            return;
        }

        // If the content area has no layout params yet, new MATCH_PARENT ones are created before
        // the margins are set.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }

        // The Rect's four fields are used as pixel margins, not as a position: left 10 and top 20
        // give a 10-pixel left margin and a 20-pixel top margin.
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        params.rightMargin = rect.right;
        params.bottomMargin = rect.bottom;

        contentLayout.setLayoutParams(params);
    }

    /**
     * 设置Root背景图
     *
     * @param drawable 背景图
     */
    public void setRootBackground(Drawable drawable) {
        rootLayout.setBackgroundDrawable(drawable);
    }

    /**
     * 设置Root背景色
     *
     * @param color 背景色
     */
    public void setRootBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    /**
     * 设置Root背景图
     *
     * @param resid 背景图
     */
    public void setRootBackgroundResource(int resid) {
        rootLayout.setBackgroundResource(resid);
    }

    /**
     * 标题文字大小
     *
     * @param unit Unit of the dimension - for example: COMPLEX_UNIT_DIP, COMPLEX_UNIT_PT, COMPLEX_UNIT_PX, COMPLEX_UNIT_SP, etc.
     * @param size 文字大小
     */
    public void setTitleTextSize(int unit, float size) {
        titleText.setTextSize(unit, size);
    }

    /**
     * 标题文字
     *
     * @param text 文字
     */
    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    /**
     * 标题文字
     *
     * @param resid 文字R.string
     */
    public void setTitleTextResource(int resid) {
        titleText.setText(resid);
    }

    /**
     * 标题文字颜色
     *
     * @param color 文字颜色
     */
    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    /**
     * 标题背景图
     *
     * @param drawable 背景图
     */
    public void setTitleBackground(Drawable drawable) {
        titleLayout.setBackgroundDrawable(drawable);
    }

    /**
     * 设置标题背景色
     *
     * @param color 背景色
     */
    public void setTitleBackgroundColor(int color) {
        titleLayout.setBackgroundColor(color);
    }

    /**
     * 设置标题背景图
     *
     * @param resId 背景图ID
     */
    public void setTitleBackgroundResource(int resId) {
        titleLayout.setBackgroundResource(resId);
    }

    /**
     * 标题可见性
     *
     * @param visibility 表示标题是否可见
     */
    public void setTitleVisibility(int visibility) {
        // Changes only the title text; the bar's own visibility is set by setContent.
        titleText.setVisibility(visibility);
    }

    /**
     * 分割线可见性
     *
     * @param visibility 表示分割线是否可见
     */
    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }

    /**
     * 左边按钮可见性
     *
     * @param visibility 表示左边按钮是否可见
     */
    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    /**
     * 右边按钮可见性
     *
     * @param visibility 表示右边按钮是否可见
     */
    public void setRightButtonVisibility(int visibility) {
        // Unlike the other setters, this one allows a missing button, which lets onCreate hide it
        // on layouts that have none.
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
    }
}
