package com.velvibex.overseas.micasdk.custom.views.seek;

public interface OnRangeChangedListener {
    /**
     * isFromUser is true only while the finger moves the thumb.
     */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
