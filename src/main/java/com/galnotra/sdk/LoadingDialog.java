/*
 * A dialog with a spinning indicator and a message that stays hidden until setMessage is first
 * called. The constructor builds a horizontal row: the indicator, then the message, with 16dp of
 * padding around the row and between the two. When the dialog is transparent, the window's
 * background is cleared and the text is drawn white so it stays readable over the screen behind.
 * setIndicatorVisibility can hide the indicator and leave only the message.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning indicator with an optional message, shown while the SDK waits for its server. A
 * transparent one has no frame: the indicator and a light message float over the screen.
 */
public class LoadingDialog extends Dialog {

    private final ProgressBar indicator;
    private final TextView message;

    public LoadingDialog(Activity activity, boolean transparent) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp in pixels: on a screen of density 2.0 this is 32 pixels.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        indicator = new ProgressBar(activity);
        layout.addView(indicator);
        message = new TextView(activity);
        message.setPadding(padding, 0, 0, 0);
        // The message takes no space until setMessage, so a dialog without text shows only the
        // indicator.
        message.setVisibility(View.GONE);
        layout.addView(message);
        setContentView(layout);
        // getWindow can return null, so the transparent look is applied only when a window exists.
        if (transparent && getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            message.setTextColor(Color.WHITE);
        }
    }

    public void setMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    public void setIndicatorVisibility(int visibility) {
        indicator.setVisibility(visibility);
    }
}
