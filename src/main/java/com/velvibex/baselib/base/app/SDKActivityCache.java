package com.velvibex.baselib.base.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Remembers the activities the SDK works with, weakly, so none is kept alive by the cache.
 */
public class SDKActivityCache {
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private static class Singleton {
        private static final SDKActivityCache INSTANCE = new SDKActivityCache();
    }

    public static SDKActivityCache getInstance() {
        return Singleton.INSTANCE;
    }

    private SDKActivityCache() {
    }

    /**
     * Adds the activity once; entries of collected or destroyed activities are dropped on the way.
     */
    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity cached = it.next().get();
            if (cached == null || cached.isDestroyed()) {
                it.remove();
            } else if (cached == activity) {
                return;
            }
        }
        activities.add(new WeakReference<>(activity));
    }
}
