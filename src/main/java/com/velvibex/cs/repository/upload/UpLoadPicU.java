/*
 * Static front for uploading the user's chosen photos. It holds one UpLoadI, created by init as an
 * SDKServerUpload, and each other method passes straight through to it. init must run first, or
 * upLoadI is still null and the first call throws NullPointerException. Calling init again
 * replaces the instance, so the callback must be set again.
 */
package com.velvibex.cs.repository.upload;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <p>
 * Description: 负责上传用户本地选择的照片
 */
public class UpLoadPicU {

    //负责上传图片
    private static UpLoadI upLoadI;

    /**
     * Title: init
     * <p>
     * Description: 初始化
     */
    public static void init(final Context context) {
        // Each call builds a new instance, dropping the earlier one with its callback and maps.
        upLoadI = new SDKServerUpload();
        upLoadI.init(context);
    }

    /**
     * Title: setUpCallback
     */
    public static void setUpCallback(@NonNull final UpCallback callback) {
        // Must come before upIts, since the uploader only reports through this callback.
        upLoadI.setUpCallback(callback);
    }

    /**
     * Title: upIts
     *
     * @param name       前缀
     * @param pathList   本地路径
     */
    public static void upIts(WeakReference<Activity> wrActivity, @NonNull final String name, @NonNull final List<String> pathList) {
        upLoadI.upIts(wrActivity, name, pathList);
    }


    /**
     * Title: release
     */
    public static void release() {
        upLoadI.release();
    }


    /**
     * Title: cancelAll
     */
    public static void cancelAll() {
        upLoadI.cancelAll();
    }

    /**
     * Title: cancel
     */
    public static void cancel(final String remotePath) {
        upLoadI.cancel(remotePath);
    }


    public static void setOnInitCallback(OnInitCallback callback) {
        upLoadI.setOnInitCallback(callback);
    }

    public static boolean isInitSuccess() {
        return upLoadI.isInitSuccess();
    }
}
