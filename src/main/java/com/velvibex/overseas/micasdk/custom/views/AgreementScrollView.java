package com.velvibex.overseas.micasdk.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView of the close-account agreement (one child, the WebView) that reports each scroll
 * change to its listener.
 */
public class AgreementScrollView extends ScrollView {

    public interface OnCustomScrollChangeListener {
        void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnCustomScrollChangeListener onCustomScrollChangeListener;

    public AgreementScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomScrollChangeListener(OnCustomScrollChangeListener listener) {
        this.onCustomScrollChangeListener = listener;
    }

    /**
     * How far the content can scroll: the child's height less the visible height, at least 0.
     */
    public int getMaxScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onCustomScrollChangeListener != null) {
            onCustomScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
