package com.velvibex.cs.base;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Presenter of a BaseBindPActivity, which binds itself before its views are built.
 */
public abstract class BasePresenter {
    private WeakReference<Activity> wrActivity;

    void bindActivity(Activity activity) {
        wrActivity = new WeakReference<>(activity);
    }

    public WeakReference<Activity> getWrActivity() {
        return wrActivity;
    }

    /**
     * Null once the activity is gone.
     */
    public Activity getActivity() {
        return wrActivity == null ? null : wrActivity.get();
    }
}
