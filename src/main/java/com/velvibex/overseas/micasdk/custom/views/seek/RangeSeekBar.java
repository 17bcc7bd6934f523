/*
 * A one-thumb bar over 0..MAX. Touch positions along the long axis become progress through the
 * private setProgress, which clamps the value, redraws and notifies the listener. onDraw maps
 * progress back to the position of a square thumb. isVertical picks the axis for both touch and
 * drawing, so a subclass only overrides it to stand the bar upright. The listener hears
 * onStartTrackingTouch on down, onRangeChanged for each changed value, and onStopTrackingTouch on
 * up or cancel.
 */
package com.velvibex.overseas.micasdk.custom.views.seek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar over 0..MAX with one thumb, whose value is the left value (the right value is MAX).
 * Drawn as a grey track and a red square thumb.
 */
public class RangeSeekBar extends View {

    public static final float MAX = 100f;
    private static final int TRACK_COLOR = 0xFFB0B4BC;
    private static final int THUMB_COLOR = 0xFFD94A4A;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always within 0..MAX, because the only writer clamps first; it starts at 0.
     */
    private float progress;
    private OnRangeChangedListener onRangeChangedListener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hook read by both onTouchEvent and onDraw, so touch mapping and drawing always use the same
     * axis.
     */
    protected boolean isVertical() {
        return false;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.onRangeChangedListener = listener;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Moves the thumb from code: the listener hears it with isFromUser false.
     */
    public void setProgress(float value) {
        setProgress(value, false);
    }

    private void setProgress(float value, boolean isFromUser) {
        // Clamps out-of-range input, so 150 becomes 100 and -5 becomes 0.
        float v = Math.max(0f, Math.min(MAX, value));
        // An unchanged value returns early, so there is no redraw and no listener call; a drag
        // that stays past the end reports only once.
        if (v == progress) {
            return;
        }
        progress = v;
        invalidate();
        if (onRangeChangedListener != null) {
            onRangeChangedListener.onRangeChanged(this, progress, MAX, isFromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int length = isVertical() ? getHeight() : getWidth();
        float at = isVertical() ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the finger is
                    // down.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (onRangeChangedListener != null) {
                    onRangeChangedListener.onStartTrackingTouch(this, true);
                }
                // fall through: the thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                // Before layout the length is 0, and dividing by it would give a NaN or infinite
                // progress.
                if (length > 0) {
                    // The full view length maps to 0..MAX: with width 200, x = 50 gives 25. A
                    // finger beyond the view is clamped by setProgress.
                    setProgress(at * MAX / length, true);
                }
                // Returning true claims the gesture, so the later MOVE and UP events reach this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onRangeChangedListener != null) {
                    onRangeChangedListener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float length = isVertical() ? getHeight() : getWidth();
        float thickness = isVertical() ? getWidth() : getHeight();
        // The thumb is a square whose side is the thickness, so its leading edge runs over
        // 0..length-thickness to stay inside the view. With width 300, height 20 and progress 50,
        // it sits at 0.5 * 280 = 140.
        float thumbAt = progress / MAX * Math.max(0f, length - thickness);
        paint.setColor(TRACK_COLOR);
        if (isVertical()) {
            // The track takes the middle third of the thickness.
            canvas.drawRect(thickness / 3f, 0, thickness * 2 / 3f, length, paint);
            paint.setColor(THUMB_COLOR);
            canvas.drawRect(0, thumbAt, thickness, thumbAt + thickness, paint);
        } else {
            canvas.drawRect(0, thickness / 3f, length, thickness * 2 / 3f, paint);
            paint.setColor(THUMB_COLOR);
            canvas.drawRect(thumbAt, 0, thumbAt + thickness, thickness, paint);
        }
    }
}
