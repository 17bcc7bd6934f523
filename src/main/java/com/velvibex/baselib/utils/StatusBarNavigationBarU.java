package com.velvibex.baselib.utils;

import android.view.View;
import android.view.Window;

public class StatusBarNavigationBarU {
    private StatusBarNavigationBarU() {
    }

    /**
     * Hides the status and navigation bars of the window; a swipe shows them for a moment.
     */
    @SuppressWarnings("deprecation")
    public static void hide(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
