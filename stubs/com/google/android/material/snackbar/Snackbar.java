// Stand-in for Material Components' Snackbar (com.google.android.material.snackbar), served only as
// an AAR: a bar of framework views (message and action button) shown at the bottom of the content
// that holds the view it is made for, hidden after its duration or when its action is clicked.
package com.google.android.material.snackbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup mParent;
    private final LinearLayout mView;
    private final Button mAction;
    private final int mDuration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        mView = new LinearLayout(parent.getContext());
        mView.setBackgroundColor(0xFF323232);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        TextView message = new TextView(parent.getContext());
        message.setText(text);
        message.setTextColor(0xFFFFFFFF);
        mView.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mAction = new Button(parent.getContext());
        mAction.setVisibility(View.GONE);
        mView.addView(mAction);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = null;
        // Keeps the last ViewGroup up to the content view, or the outermost one if none is
        // content; the library also stops at a CoordinatorLayout.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof ViewGroup) {
                parent = (ViewGroup) v;
                if (v.getId() == android.R.id.content) {
                    break;
                }
            }
        }
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new Snackbar(parent, text, duration);
    }

    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        mAction.setText(resId);
        mAction.setVisibility(View.VISIBLE);
        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener throws here on click, where the library hides the action
                // instead.
                listener.onClick(v);
                dismiss();
            }
        });
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        mAction.setTextColor(color);
        return this;
    }

    public View getView() {
        return mView;
    }

    public void show() {
        // Added at once with no animation or queue, so two bars shown together both stay; the
        // library shows one at a time.
        mParent.addView(mView, mParent instanceof FrameLayout
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mDuration != LENGTH_INDEFINITE) {
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, mDuration == LENGTH_SHORT ? 1500 : mDuration == LENGTH_LONG ? 2750 : mDuration);
        }
    }

    private void dismiss() {
        mParent.removeView(mView);
    }
}
