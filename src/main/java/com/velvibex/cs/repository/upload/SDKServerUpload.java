/*
 * Uploads a batch of local files in two steps per file: it asks the customer-service API for an
 * upload target, then sends the file to the URL it gets back, using the method and header that
 * come with it. Each file gets a unique object name. That name keys both the progress map and the
 * result map. Progress updates are merged into one size-weighted percentage. Each success or
 * failure adds one UpResult, and onFinalResult fires once the results match the input list in
 * number. The callback must be set before upIts, or no progress or result is reported.
 */
package com.velvibex.cs.repository.upload;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.httptools.HttpUrlConnectionU;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.ImageU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.cs.R;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.cs.sdk.CSLib;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * <p>
 * Description:此处负责上传用户选择的本地的图片/视频
 */
public class SDKServerUpload implements UpLoadI {
    private static final String TAG = "mica_team_sdk";

    private UpCallback upCallback;
    /**
     * Keyed by object name, so each file has its own entry. Cleared by release() and at the start
     * of each batch.
     */
    private Map<String, UpProgress> totalProgressMap = new HashMap<>();
    /**
     * Also keyed by object name; its size, compared with the input list size, is how the end of a
     * batch is detected, since each file records exactly one success or failure.
     */
    private Map<String, UpResult> resultMap = new HashMap<>();
    private Handler mainHandler;

    public SDKServerUpload() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void init(Context context) {
        //不需要初始化
    }

    @Override
    public boolean isInitSuccess() {
        // Always true, since init needs no setup and setOnInitCallback stores nothing.
        return true;
    }

    @Override
    public void setOnInitCallback(OnInitCallback callback) {
    }

    @Override
    public void setUpCallback(@NonNull UpCallback callback) {
        this.upCallback = callback;
    }

    /**
     * Title: upIts
     * <p>
     * Description: 开始上传
     */
    @Override
    public void upIts(WeakReference<Activity> wrActivity, @NonNull String prefix, @NonNull List<String> localPathList) {
        // With no valid activity it returns at once, before any map is cleared and without calling
        // back.
        if (!ActivityU.isActivityValid(wrActivity)) {
            return;
        }
        // Both maps are cleared so the completion count for this batch starts at zero.
        resultMap.clear();
        totalProgressMap.clear();
        // No request will ever finish for an empty list, so the empty result map is reported right
        // away.
        if (localPathList.isEmpty()) {
            if (upCallback == null) {
                return;
            }
            upCallback.onFinalResult(resultMap);
            return;
        }

        for (final String localPath : localPathList) {
            // Falls back to ".jpeg" when the path is null or empty, or when reading the type
            // throws IOException.
            String type = ".jpeg";
            if (StringU.isNotNullOrEmpty(localPath)) {
                try {
                    type = "." + ImageU.readType(localPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            final String randomTail = UUID.randomUUID().toString();
            // For example, prefix "fb" gives "fb_<millis>-<uuid>.jpeg"; the UUID keeps names
            // distinct even for two files in the same millisecond or the same path listed twice.
            String objectName = prefix + "_" + (System.currentTimeMillis()) + "-" + randomTail + type;

            LogU.d("objectName = " + objectName);

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("uid", String.valueOf(CSLib.getInstance().getGameUId(wrActivity.get())));
            paramsMap.put("game_channel_id", String.valueOf(CSLib.getInstance().getGameChannelId(wrActivity.get())));
            paramsMap.put("token", CSLib.getInstance().getAccessToken(wrActivity.get()));
            // The object name goes to the server as the file_name query value, and the server
            // answers with where and how to upload it.
            String url = CSLib.getInstance().getApiCSBaseUrl() + "upload/amazonS3" + "?file_name=" + objectName;
            // Requests are fired without waiting, one per file, so responses can arrive in any
            // order; completion is judged by count, not order.
            HttpUrlConnectionU.get(url, null, paramsMap, new OnResponse.OnResponseString(wrActivity.get()) {
                @Override
                public void onFailure(int code, String msg) {
                    Log.d(TAG, "/upload/amazonS3 failure -- localPath: " + localPath + " ; code = " + code + " ; errorMessage = " + msg);
                    upResultFail(msg, localPath, objectName, localPathList);
                }

                @Override
                public void onResponse(String response) {
                    // If the activity is gone, it returns without recording a result, so this file
                    // never adds to the count toward onFinalResult.
                    if (!ActivityU.isActivityValid(wrActivity)) {
                        return;
                    }

                    // The response must be non-empty JSON, parse into Response, report success,
                    // and carry an object in data with non-empty url, method and header strings;
                    // each failed check records this file as failed.
                    if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                        LogU.e("/upload/amazonS3 request fail response == null ");
                        upResultFail(wrActivity.get().getString(R.string.mts_cs_service_error), localPath, objectName, localPathList);
                        return;
                    }
                    try {
                        Response<JsonElement> jsonEResponse = CSLib.GSON.fromJson(response, new TypeToken<Response<JsonElement>>() {
                        }.getType());

                        if (jsonEResponse == null) {
                            LogU.e("/upload/amazonS3 request fail jsonEResponse == null ");
                            upResultFail(wrActivity.get().getString(R.string.mts_cs_service_error), localPath, objectName, localPathList);
                            return;
                        }

                        if (!jsonEResponse.isSuccess()) {
                            LogU.e("/upload/amazonS3 request fail, code = " + jsonEResponse.getCode() + " ; msg = " + jsonEResponse.getMsg());
                            upResultFail(jsonEResponse.getMsg(), localPath, objectName, localPathList);
                            return;
                        }

                        if (jsonEResponse.getData() == null || jsonEResponse.getData().isJsonNull() || !jsonEResponse.getData().isJsonObject()) {
                            LogU.e("/upload/amazonS3 request fail dataJO is error ");
                            upResultFail(wrActivity.get().getString(R.string.mts_cs_service_error), localPath, objectName, localPathList);
                            return;
                        }

                        JsonObject dataJO = jsonEResponse.getData().getAsJsonObject();
                        // If a key is missing, get() gives null and this line throws into the
                        // catch below, which records the file as failed.
                        String url = dataJO.get("url").getAsString();
                        String method = dataJO.get("method").getAsString();
                        String header = dataJO.get("header").getAsString();
                        if (StringU.isNullOrEmpty(url) || StringU.isNullOrEmpty(method) || StringU.isNullOrEmpty(header)) {
                            LogU.e("/upload/amazonS3 request fail dataJO param is error ");
                            upResultFail(wrActivity.get().getString(R.string.mts_cs_service_error), localPath, objectName, localPathList);
                            return;
                        }

                        // Spaces are stripped before splitting, so "Name: value" becomes
                        // "Name:value" and splits into name and value; a value with its own colon
                        // keeps only the part before it.
                        header = header.replace(" ", "");
                        String[] headerArr = header.split(":");
                        // At least a name and a value are needed; a header with no colon gives one
                        // piece and fails here.
                        if (headerArr == null || headerArr.length < 2) {
                            LogU.e("/upload/amazonS3 request fail headerArr == null or error ");
                            upResultFail(wrActivity.get().getString(R.string.mts_cs_service_error), localPath, objectName, localPathList);
                            return;
                        }

                        Map<String, String> headerMap = new HashMap<>();
                        // Only the first two pieces are used as a single header.
                        headerMap.put(headerArr[0], headerArr[1]);
                        // Added after the server header, so a server header named exactly
                        // "Content-Type" is overwritten.
                        headerMap.put("Content-Type", "image");
                        uploadToUrl(wrActivity, url, method, headerMap, localPath, objectName, localPathList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        upResultFail(wrActivity.get().getString(R.string.mts_cs_service_error), localPath, objectName, localPathList);
                    }
                }
            });
        }
    }

    /**
     * Sends the file body to the target URL; failure, success and progress each lead to the
     * matching private method under the same object name.
     */
    private void uploadToUrl(WeakReference<Activity> wrActivity, String url, String method, Map<String, String> headerMap, String localPath, String objectName, @NonNull List<String> localPathList) {
        HttpUrlConnectionU.uploadFile(url, method, new File(localPath), null, null, null, headerMap, new OnResponse.OnResponseString(wrActivity.get()) {

            @Override
            public void onFailure(int code, String msg) {
                Log.d(TAG, "failure -- localPath: " + localPath + " ; code = " + code + " ; errorMessage = " + msg);
                upResultFail(msg, localPath, objectName, localPathList);
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "success -- localPath: " + localPath);
                upResultSuccess(localPath, objectName, localPathList);
            }

            @Override
            public void onProgress(float process, long count) {
                // Runs the base class handling first, then merges this file's progress into the
                // batch total.
                super.onProgress(process, count);
                upProgressing(process, count, objectName);
            }
        });
    }

    /**
     * Title: upProgressing
     * <p>
     * Description: 进度
     */
    private void upProgressing(float process, long count, String objectName) {
        // process is read as a percentage and count as the file's total size, so 40 and 2000 give
        // a current size of 800.
        final UpProgress upProgress = new UpProgress(count * process / 100.0f, count);
        // Replaces this file's previous entry, so each file counts once in the totals.
        totalProgressMap.put(objectName, upProgress);
        if (upCallback == null) {
            return;
        }
        upCallback.onOneProgress(totalProgressMap);


        //总进度
        double currentSizeTotal = 0;
        double totalSizeTotal = 0;
        for (UpProgress progress : totalProgressMap.values()) {
            currentSizeTotal += progress.getCurrentSize();
            totalSizeTotal += progress.getTotalSize();
        }
        int progressPlus = 0;
        // A zero total is reported as 100 rather than dividing by zero.
        if (totalSizeTotal == 0) {
            progressPlus = 100;
        } else {
            progressPlus = (int) (currentSizeTotal / totalSizeTotal * 100);
        }
        upCallback.onTotalPlusProgress(progressPlus);
    }

    /**
     * Title: upResultSuccess
     * <p>
     * Description: 上传成功
     */
    private void upResultSuccess(final String localPath, final String objectName, @NonNull final List<String> localPathList) {
        final UpResult.SuccessInfo successInfo = new UpResult.SuccessInfo();
        successInfo.setLocalPath(localPath);
        successInfo.setRemotePath(objectName);
        final UpResult upResult = new UpResult(localPath, true, successInfo);
        resultMap.put(objectName, upResult);

        // Successes and failures share this map and this check, so the final result fires on
        // whichever outcome completes the count.
        if (resultMap.size() < localPathList.size()) {
            return;
        }

        if (upCallback == null) {
            return;
        }
        upCallback.onFinalResult(resultMap);
    }

    /**
     * Title: upResultFail
     * <p>
     * Description: 上传失败
     */
    private void upResultFail(String errorMsg, final String localPath, final String objectName, @NonNull final List<String> localPathList) {
        final UpResult.FailInfo failInfo = new UpResult.FailInfo();
        // Every failure recorded here is marked as not client-side, whether it came from the
        // network, the server or parsing.
        failInfo.setClientFail(false);
        failInfo.setMsg(errorMsg);
        final UpResult upResult = new UpResult(localPath, false, failInfo);
        resultMap.put(objectName, upResult);

        if (resultMap.size() < localPathList.size()) {
            return;
        }

        if (upCallback == null) {
            return;
        }
        upCallback.onFinalResult(resultMap);
    }

    /**
     * Title: release
     */
    @Override
    public void release() {
        // Only the two maps are cleared; the callback stays set.
        if (resultMap != null && !resultMap.isEmpty()) {
            resultMap.clear();
        }
        if (totalProgressMap != null && !totalProgressMap.isEmpty()) {
            totalProgressMap.clear();
        }
    }

    /**
     * Title: cancelAll
     */
    @Override
    public void cancelAll() {

    }

    /**
     * Title: cancel
     */
    @Override
    public void cancel(String remotePath) {

    }

}
