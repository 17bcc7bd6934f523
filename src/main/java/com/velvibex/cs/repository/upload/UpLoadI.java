package com.velvibex.cs.repository.upload;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Uploader contract. Call setUpCallback before upIts, because progress and results are only
 * delivered to that callback.
 */
public interface UpLoadI {
    void init(Context context);

    boolean isInitSuccess();

    void setOnInitCallback(OnInitCallback callback);

    /**
     * 上传之前，一定要先设置 UpCallback
     * Title: setUpCallback
     */
    void setUpCallback(@NonNull final UpCallback callback);

    /**
     * Title: upIts
     *
     * @param name       前缀
     * @param pathList   本地路径
     */
    void upIts(WeakReference<Activity> wrActivity, @NonNull final String name, @NonNull final List<String> pathList);

    /**
     * Title: release
     */
    void release();


    /**
     * Title: cancelAll
     */
    void cancelAll();

    /**
     * Title: cancel
     */
    void cancel(final String localPath);
}
