package com.velvibex.baselib.view.callback;

import android.os.SystemClock;
import android.view.View;

/**
 * Runs onOnceClick for a click, and ignores further clicks on this listener within
 * MIN_CLICK_INTERVAL ms, so repeated taps do not run the same action twice.
 */
public abstract class OnceClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL = 500L;
    private long lastClickTime = -1;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onOnceClick(v);
    }

    public abstract void onOnceClick(View v);
}
