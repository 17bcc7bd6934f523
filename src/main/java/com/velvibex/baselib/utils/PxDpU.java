package com.velvibex.baselib.utils;

import android.content.res.Resources;

public class PxDpU {
    private PxDpU() {
    }

    /**
     * dp to pixels with the screen's density, rounded.
     */
    public static int dip2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
