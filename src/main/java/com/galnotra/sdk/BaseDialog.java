/*
 * Inflates its layout and finds all its views in the constructor, so every setter works before
 * show(). Optional width and height dimension resources are applied when the dialog is first
 * created. The close button cancels, which reaches onCancel, left empty here for subclasses.
 * Buttons never dismiss the dialog themselves; their listener decides.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The SDK's dialog: a title with a close button, a message or custom content, and up to two
 * buttons. A button reports which = 1 (first) or 2 (second) to its listener.
 */
public class BaseDialog extends Dialog implements DialogInterface.OnCancelListener {

    public interface ButtonClickListener {
        void onClick(BaseDialog dialog, int which);
    }

    private final int widthRes;
    private final int heightRes;
    private final TextView title;
    private final TextView message;
    private final RelativeLayout content;
    private final Button closeButton;
    private final Button firstButton;
    private final Button secondButton;

    public BaseDialog(Context context) {
        this(context, 0, 0);
    }

    /**
     * Passing 0 for either resource keeps the layout's own size; only a pair of nonzero ids
     * resizes the window.
     */
    public BaseDialog(Context context, int widthDimenRes, int heightDimenRes) {
        super(context);
        widthRes = widthDimenRes;
        heightRes = heightDimenRes;
        // Must come before setContentView: the platform throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lilith_sdk_dialog_base);
        title = (TextView) findViewById(R.id.lilith_sdk_dialog_title);
        message = (TextView) findViewById(R.id.lilith_sdk_dialog_message);
        content = (RelativeLayout) findViewById(R.id.lilith_sdk_dialog_content);
        closeButton = (Button) findViewById(R.id.lilith_sdk_dialog_close);
        firstButton = (Button) findViewById(R.id.lilith_sdk_dialog_first);
        secondButton = (Button) findViewById(R.id.lilith_sdk_dialog_second);
        // cancel() rather than dismiss(), so the cancel listener (this dialog's onCancel) runs for
        // the close button as well as the back key.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setOnCancelListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The size is applied in onCreate, which runs on the first show. For example, a 300dp
        // resource on a density-2 screen gives 600 pixels.
        if (widthRes != 0 && heightRes != 0 && getWindow() != null) {
            getWindow().setLayout(getContext().getResources().getDimensionPixelSize(widthRes),
                    getContext().getResources().getDimensionPixelSize(heightRes));
        }
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setMessageText(String text) {
        message.setText(text);
    }

    public void setMessageVisibility(int visibility) {
        message.setVisibility(visibility);
    }

    public void addCustomContent(View view, RelativeLayout.LayoutParams params) {
        content.addView(view, params);
    }

    public void setCloseButtonVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    public void setFirstButton(String text, ButtonClickListener listener) {
        bind(firstButton, text, listener, 1);
    }

    public void setFirstButtonVisibility(int visibility) {
        firstButton.setVisibility(visibility);
    }

    public void setSecondButton(String text, ButtonClickListener listener) {
        bind(secondButton, text, listener, 2);
    }

    public void setSecondButtonVisibility(int visibility) {
        secondButton.setVisibility(visibility);
    }

    /**
     * The casts assume both buttons sit directly in a LinearLayout. Weights (1, 2) give the second
     * button twice the share of the leftover width.
     */
    public void setButtonWeights(float first, float second) {
        ((LinearLayout.LayoutParams) firstButton.getLayoutParams()).weight = first;
        ((LinearLayout.LayoutParams) secondButton.getLayoutParams()).weight = second;
        firstButton.requestLayout();
    }

    /**
     * which is fixed when the button is bound (1 or 2). A null listener makes the click do
     * nothing, and the dialog stays open either way unless the listener closes it.
     */
    private void bind(Button button, String text, final ButtonClickListener listener, final int which) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(BaseDialog.this, which);
                }
            }
        });
    }

    /** The activity the dialog shows in, or null. */
    public Activity getActivity() {
        Context context = getContext();
        // Unwraps wrapper contexts, such as a theme wrapper around the activity, until an Activity
        // turns up; a chain ending in a context that is not a wrapper gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Empty hook for subclasses; both the close button and a back-key cancel arrive here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
