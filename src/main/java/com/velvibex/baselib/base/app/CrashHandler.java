package com.velvibex.baselib.base.app;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "mica_team_sdk";

    private Context appContext;
    private Thread.UncaughtExceptionHandler previousHandler;

    private static class Singleton {
        private static final CrashHandler INSTANCE = new CrashHandler();
    }

    public static CrashHandler getInstance(Context appContext) {
        CrashHandler handler = Singleton.INSTANCE;
        handler.init(appContext);
        return handler;
    }

    private CrashHandler() {
    }

    private synchronized void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        // Keeps the first real previous handler, so calling getInstance again never chains to itself.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (previousHandler == null && current != this) {
            previousHandler = current;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String pkg = appContext == null ? "" : appContext.getPackageName();
        Log.e(TAG, "uncaught exception in thread " + thread.getName() + " of " + pkg, throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
