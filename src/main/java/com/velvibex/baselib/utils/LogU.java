package com.velvibex.baselib.utils;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Logging through android.util.Log, only while isOpenLog is set.
 */
public class LogU {
    public static boolean isOpenLog = false;
    private static String tag = "LogU";

    private LogU() {
    }

    public static void init(String logTag) {
        if (logTag != null && !logTag.isEmpty()) {
            tag = logTag;
        }
    }

    public static void d(String msg, Object... args) {
        if (isOpenLog) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void e(String msg, Object... args) {
        if (isOpenLog) {
            Log.e(tag, format(msg, args));
        }
    }

    /**
     * Formats only when args are given, so a message holding '%' and no args is logged as it is.
     */
    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            return msg;
        }
    }
}
