package com.velvibex.cs.repository.upload;

import androidx.annotation.WorkerThread;

import java.util.Map;

/**
 * <p>
 * Description: 上传回调
 */
public interface UpCallback {

    /**
     * <p>
     * Description: 单张图片的进度
     *
     * @param totalProgressMap 对象名-进度
     */
    @WorkerThread
    void onOneProgress(Map<String, UpProgress> totalProgressMap);

    /**
     * <p>
     * Description: 整个批量动作的进度,以百分比形式传回
     *
     * @param percent 进度的百分比
     */
    @WorkerThread
    void onTotalPlusProgress(int percent);

    /**
     * <p>
     * Description: 最终结果
     *
     * @param resultMap 对象名-上传结果
     */
    @WorkerThread
    void onFinalResult(Map<String, UpResult> resultMap);

}
