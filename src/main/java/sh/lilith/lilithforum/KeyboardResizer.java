/*
 * Hooks a global layout listener onto the activity's first content child, so each layout pass
 * compares the window's visible height with the last one seen. attach only builds the instance;
 * the listener holds a reference to it, which keeps it reachable from the view tree.
 */
package sh.lilith.lilithforum;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 布局变化时 (例如键盘显示或隐藏), 将内容视图的高度调整为窗口可见区域的高度.
 */
public class KeyboardResizer {
    public View contentView;
    public int lastVisibleHeight;
    public FrameLayout.LayoutParams contentParams;

    public KeyboardResizer(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                onLayoutChanged(KeyboardResizer.this);
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void onLayoutChanged(final KeyboardResizer self) {
        self.adjustContentHeight();
    }

    private void adjustContentHeight() {
        int visibleHeight = getVisibleFrameHeight();
        // Skipping unchanged heights stops each layout pass from requesting yet another layout.
        if (visibleHeight == lastVisibleHeight)
            return;
        int height = contentView.getRootView().getHeight();
        int hiddenHeight = height - visibleHeight;
        // Subtracting the hidden part from the root height leaves the visible height; for example,
        // a root of 2000 with 1200 visible hides 800 and sets the height to 1200.
        contentParams.height = height - hiddenHeight;
        contentView.requestLayout();
        lastVisibleHeight = visibleHeight;
    }

    public static void attach(Activity activity) {
        new KeyboardResizer(activity);
    }

    private int getVisibleFrameHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
