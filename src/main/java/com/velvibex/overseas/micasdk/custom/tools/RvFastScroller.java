package com.velvibex.overseas.micasdk.custom.tools;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fast-scroll bar of a vertical RecyclerView: draws the track and the thumb at the right edge
 * while the list can scroll, and dragging the thumb scrolls the list. The thumb drawable gets the
 * pressed state while dragged. The horizontal drawables and sizes are taken for the same shape of
 * call but not drawn; the only list using this scrolls vertically.
 */
public class RvFastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    private static final int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed};
    private static final int[] EMPTY_STATE = new int[]{};
    /**
     * Touch width of the bar in dp, wider than the thin thumb so it can be grabbed.
     */
    private static final int TOUCH_WIDTH_DP = 24;

    private final StateListDrawable verticalThumb;
    private final Drawable verticalTrack;
    private final int verticalThumbWidth;
    private final int verticalMinThumbHeight;
    private final int touchWidth;

    private final Rect thumbRect = new Rect();
    private boolean dragging;
    private float lastY;

    public RvFastScroller(RecyclerView rv, StateListDrawable verticalThumb, Drawable verticalTrack,
                          StateListDrawable horizontalThumb, Drawable horizontalTrack,
                          int verticalThumbWidth, int verticalMinThumbHeight,
                          int horizontalThumbHeight, int horizontalMinThumbWidth) {
        this.verticalThumb = verticalThumb;
        this.verticalTrack = verticalTrack;
        this.verticalThumbWidth = verticalThumbWidth;
        this.verticalMinThumbHeight = verticalMinThumbHeight;
        this.touchWidth = Math.max(verticalThumbWidth,
                (int) (TOUCH_WIDTH_DP * rv.getResources().getDisplayMetrics().density));
        rv.addItemDecoration(this);
        rv.addOnItemTouchListener(this);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int range = parent.computeVerticalScrollRange();
        int extent = parent.computeVerticalScrollExtent();
        int height = parent.getHeight();
        if (range <= extent || height == 0) {
            thumbRect.setEmpty();
            return;
        }
        int right = parent.getWidth();
        int left = right - verticalThumbWidth;
        verticalTrack.setBounds(left, 0, right, height);
        verticalTrack.draw(c);

        int thumbHeight = Math.max(verticalMinThumbHeight, height * extent / range);
        int top = (int) ((long) (height - thumbHeight) * parent.computeVerticalScrollOffset() / (range - extent));
        thumbRect.set(left, top, right, top + thumbHeight);
        verticalThumb.setState(dragging ? PRESSED_STATE : EMPTY_STATE);
        verticalThumb.setBounds(thumbRect);
        verticalThumb.draw(c);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView parent, @NonNull MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && !thumbRect.isEmpty()
                && e.getX() >= parent.getWidth() - touchWidth
                && e.getY() >= thumbRect.top && e.getY() <= thumbRect.bottom) {
            dragging = true;
            lastY = e.getY();
            parent.invalidate();
        }
        return dragging;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView parent, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int range = parent.computeVerticalScrollRange();
                int extent = parent.computeVerticalScrollExtent();
                int freeTrack = parent.getHeight() - thumbRect.height();
                if (freeTrack > 0) {
                    // The thumb moves over freeTrack pixels while the list moves range - extent.
                    parent.scrollBy(0, (int) ((e.getY() - lastY) * (range - extent) / freeTrack));
                }
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                parent.invalidate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
