package com.velvibex.baselib.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityU {
    private ActivityU() {
    }

    /**
     * True while the activity exists and is neither finishing nor destroyed.
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(WeakReference<Activity> wrActivity) {
        return wrActivity != null && isActivityValid(wrActivity.get());
    }
}
