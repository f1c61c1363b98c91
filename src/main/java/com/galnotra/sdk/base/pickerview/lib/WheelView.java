/*
 * Draws a list of strings as a vertical wheel and tracks how far it is scrolled in pixels. A drag
 * moves the offset directly, a fling hands a velocity to scrollBy, and when either ends settle
 * snaps the offset to the nearest whole item. computeScroll pulls the scroller's position into the
 * offset during motion, and onDraw places each item by that offset, the centred one drawn darker.
 */
package com.galnotra.sdk.base.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.galnotra.sdk.WheelViewFlingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: its items in a column, the one in the middle chosen. A drag moves it, a fling
 * (WheelViewFlingListener) spins it, and it settles on an item.
 */
public class WheelView extends View {

    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;
    /**
     * Forty density-independent pixels; at density 2 each row is 80 pixels.
     */
    private final int itemHeight;
    /**
     * Pixels scrolled from the first item, kept between 0 and maxOffset; item i sits in the middle
     * when the offset is i times itemHeight.
     */
    private float offset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new WheelViewFlingListener(this));
        scroller = new OverScroller(context);
    }

    public void setItems(List<String> values) {
        items.clear();
        items.addAll(values);
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        // Rounds to the nearest row: an offset of 130 with 80-pixel rows gives 1.625, so item 2;
        // with no items the result is -1.
        return items.isEmpty() ? -1 : Math.round(offset / itemHeight);
    }

    private int maxOffset() {
        // Five items of 80 pixels give 320, the offset at which the last item is centred; with no
        // items Math.max keeps it at 0.
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    /** Spins the wheel as a fling of velocityY (pixels per second, downwards positive) would. */
    public void scrollBy(float velocityY) {
        scroller.forceFinished(true);
        // The velocity is negated because a downward fling moves the wheel back toward the first
        // item, that is, to a smaller offset; the fling is bounded to 0..maxOffset.
        scroller.fling(0, (int) offset, 0, (int) -velocityY, 0, 0, 0, maxOffset());
        postInvalidateOnAnimation();
    }

    private void settle() {
        // The nearest row's offset, clamped to the valid range.
        int target = Math.min(maxOffset(), Math.max(0, Math.round(offset / itemHeight) * itemHeight));
        scroller.startScroll(0, (int) offset, 0, target - (int) offset);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            // Once a motion ends, settle snaps the offset to a whole row.
            if (scroller.isFinished()) {
                settle();
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A gesture the detector consumes, such as a fling, is not also handled as a drag.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any spin so the drag starts from where the wheel is.
                scroller.forceFinished(true);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up makes lastY minus the new y positive, so the offset grows
                // and later items rise into view; the result is clamped to 0..maxOffset.
                offset = Math.min(maxOffset(), Math.max(0, offset + lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling snaps to the nearest item.
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        int current = getCurrentItem();
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + i * itemHeight - offset;
            // Rows more than one row height above or below the view are not drawn.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // Only the item getCurrentItem picks is drawn black.
            paint.setColor(i == current ? Color.BLACK : Color.GRAY);
            // The ascent is negative, so subtracting half of ascent plus descent moves the
            // baseline down to centre the text on y.
            canvas.drawText(items.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
