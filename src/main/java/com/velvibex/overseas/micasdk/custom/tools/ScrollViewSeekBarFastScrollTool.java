package com.velvibex.overseas.micasdk.custom.tools;

import com.velvibex.overseas.micasdk.custom.views.AgreementScrollView;
import com.velvibex.overseas.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.overseas.micasdk.custom.views.seek.VerticalRangeSeekBar;

/**
 * Keeps the agreement's scroll view, seek bar and fast-scroll strip in step. The seek bar's
 * 0..MAX is the share of the scroll view's scroll range.
 */
public class ScrollViewSeekBarFastScrollTool {

    /**
     * The scroll view moved: the thumb follows (reported as not from the user).
     */
    public static void scrollSeekBar(AgreementScrollView scrollView, VerticalRangeSeekBar seekBar) {
        int max = scrollView.getMaxScrollY();
        seekBar.setProgress(max == 0 ? 0f : scrollView.getScrollY() * RangeSeekBar.MAX / max);
    }

    /**
     * The thumb moved: the scroll view follows when the user moved it. Other changes came from
     * the scroll view, which is already there.
     */
    public static void seekBarToScrollScrollView(AgreementScrollView scrollView, VerticalRangeSeekBar seekBar,
                                                 float leftValue, boolean isFromUser) {
        if (!isFromUser) {
            return;
        }
        scrollView.scrollTo(0, Math.round(scrollView.getMaxScrollY() * leftValue / RangeSeekBar.MAX));
    }

    /**
     * The fast-scroll strip was dragged y pixels: dragging its whole height scrolls the whole
     * content; the thumb follows.
     */
    public static void fastToScrollSeekAndScrollView(int y, AgreementScrollView scrollView, VerticalRangeSeekBar seekBar) {
        int height = scrollView.getHeight();
        if (height <= 0) {
            return;
        }
        scrollView.scrollBy(0, Math.round((float) y * scrollView.getMaxScrollY() / height));
        scrollSeekBar(scrollView, seekBar);
    }
}
