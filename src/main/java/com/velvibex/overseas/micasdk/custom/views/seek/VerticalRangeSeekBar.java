/*
 * Turns the base bar's touch mapping and drawing to the vertical axis, so y, height and width swap
 * roles.
 */
package com.velvibex.overseas.micasdk.custom.views.seek;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RangeSeekBar standing upright: 0 at the top.
 */
public class VerticalRangeSeekBar extends RangeSeekBar {

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isVertical() {
        return true;
    }
}
