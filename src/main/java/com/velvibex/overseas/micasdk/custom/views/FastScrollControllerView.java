/*
 * Touch strip that reports drag distances in whole pixels. onTouchEvent records the down point,
 * then on each move sends the rounded change in y and in x to the callback and advances the stored
 * point by exactly what was sent. onDraw paints a rounded bar down the middle third of the width.
 */
package com.velvibex.overseas.micasdk.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip the finger drags to scroll fast; each move reports how many pixels it went since the
 * last one. Drawn as a plain bar.
 */
public class FastScrollControllerView extends View {

    public interface OnMoveCallback {
        void offsetY(int y);

        void offsetX(int x);
    }

    private static final int BAR_COLOR = 0xFF8A94A6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMoveCallback onMoveCallback;
    private float lastX;
    private float lastY;

    public FastScrollControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(BAR_COLOR);
    }

    public void setOnMoveCallback(OnMoveCallback onMoveCallback) {
        this.onMoveCallback = onMoveCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops a parent such as a scroll view from taking over the drag as its own
                    // scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning true on down is what makes the view receive the following moves.
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.round(event.getX() - lastX);
                int dy = Math.round(event.getY() - lastY);
                // Only whole pixels are reported; the rest carries over to the next move.
                lastX += dx;
                lastY += dy;
                if (onMoveCallback != null) {
                    // Zero changes are not reported, so the callback only hears real movement on
                    // each axis.
                    if (dy != 0) {
                        onMoveCallback.offsetY(dy);
                    }
                    if (dx != 0) {
                        onMoveCallback.offsetX(dx);
                    }
                }
                return true;
            default:
                // Up, cancel and other actions take the default View handling.
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        // A radius of w/6 is half the bar's width of w/3, so both ends are fully round.
        canvas.drawRoundRect(w / 3f, 0, w * 2 / 3f, getHeight(), w / 6f, w / 6f, paint);
    }
}
