/*
 * Each public method builds only its own parameters and hands them to request. request adds the
 * shared player fields, builds the URL and runs send on the cached pool; send form-encodes the map
 * through encode and parses the JSON envelope. Exactly one OnResult method is then posted to the
 * main thread for each call. One instance exists, created on first use of getInstance.
 */
package com.velvibex.cs.repository.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.httptools.HttpUrlConnectionU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.cs.R;
import com.velvibex.cs.repository.sharedpf.CSConfigsHelper;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The customer service requests, sent to CSLib.getApiCSBaseUrl() on a worker thread with the
 * player's token, uid, channel and language. Results come back on the main thread.
 */
public class ApiClientCS {
    /**
     * Used as both the connect and the read timeout. When either runs out, send throws and the
     * caller gets onNetConnectFail.
     */
    private static final int TIMEOUT_MS = 15_000;

    /**
     * A cached pool adds threads as needed, so a slow call does not hold up polls or sends made at
     * the same time.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Results are posted to the main looper, so OnResult code may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnResult {
        void onSuccess(JsonElement data);

        /**
         * The server answered with a non-zero code.
         */
        void onFail(String msg);

        /**
         * No readable answer came (no network, timeout, broken body); handled as onFail unless
         * overridden.
         */
        default void onNetConnectFail(String msg) {
            onFail(msg);
        }
    }

    /**
     * The JVM creates INSTANCE once, on the first use of getInstance, without explicit locking.
     */
    private static class Singleton {
        private static final ApiClientCS INSTANCE = new ApiClientCS();
    }

    public static ApiClientCS getInstance() {
        return Singleton.INSTANCE;
    }

    private ApiClientCS() {
    }

    /**
     * @param pics the uploaded pictures' remote names, joined by ','
     */
    public void submitProblem(Context context, String problem, long happenTimeS, String step, String pics, OnResult onResult) {
        Map<String, String> params = new HashMap<>();
        params.put("problem", problem);
        params.put("happen_time", String.valueOf(happenTimeS));
        params.put("step", step);
        params.put("pics", pics);
        // game_name comes from CSLib, not from the caller.
        params.put("game_name", CSLib.getInstance().getGameName());
        request(context, "POST", "cs/problem/submit", params, onResult);
    }

    public void getProblemInfo(Context context, long problemId, OnResult onResult) {
        request(context, "GET", "cs/problem/info", problemParams(problemId), onResult);
    }

    /**
     * Messages of the problem with an id above lastMsgId, oldest first.
     */
    public void getMsgList(Context context, long problemId, long lastMsgId, OnResult onResult) {
        Map<String, String> params = problemParams(problemId);
        // The server returns only messages after this id; QueryMsgListPoll moves it forward after
        // each non-empty result.
        params.put("last_msg_id", String.valueOf(lastMsgId));
        request(context, "GET", "cs/msg/list", params, onResult);
    }

    public void sendMsg(Context context, long problemId, String content, OnResult onResult) {
        Map<String, String> params = problemParams(problemId);
        params.put("content", content);
        request(context, "POST", "cs/msg/send", params, onResult);
    }

    /**
     * Marks the problem's staff replies up to msgId as read.
     */
    public void readMsg(Context context, long problemId, long msgId, OnResult onResult) {
        Map<String, String> params = problemParams(problemId);
        params.put("msg_id", String.valueOf(msgId));
        request(context, "POST", "cs/msg/read", params, onResult);
    }

    public void getUnreadCount(Context context, OnResult onResult) {
        // A fresh mutable map, because request writes the shared fields into it; this call sends
        // only those fields.
        request(context, "GET", "cs/msg/unread", new HashMap<>(), onResult);
    }

    /**
     * Returns a new mutable map each time, since request adds keys to the map it is given.
     */
    private Map<String, String> problemParams(long problemId) {
        Map<String, String> params = new HashMap<>();
        params.put("problem_id", String.valueOf(problemId));
        return params;
    }

    private void request(Context context, final String method, final String path, Map<String, String> params, final OnResult onResult) {
        // Only the application context is used from here on, so the worker and the posted callback
        // keep no activity alive.
        final Context appContext = context.getApplicationContext();
        // These four keys overwrite any caller entries with the same names.
        params.put("token", CSLib.getInstance().getAccessToken(appContext));
        params.put("uid", String.valueOf(CSLib.getInstance().getGameUId(appContext)));
        params.put("game_channel_id", String.valueOf(CSLib.getInstance().getGameChannelId(appContext)));
        params.put("language", CSConfigsHelper.getInstance().getLanguageCode(appContext));
        // The path is appended directly, so the base URL must already end with "/".
        final String url = CSLib.getInstance().getApiCSBaseUrl() + path;
        // Read before the worker starts, so the message is ready however the call ends.
        final String netErrorMsg = appContext.getString(R.string.mts_cs_need_check_net_setting);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Null means no readable answer. An exception in encode or send leaves it null, as
                // does Gson returning null for an empty body.
                Response<JsonElement> response = null;
                try {
                    response = send(method, url, encode(params));
                } catch (Exception e) {
                    LogU.e(path + " request error: " + e);
                }
                final Response<JsonElement> res = response;
                // Every outcome, an exception included, posts exactly one callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (res == null) {
                            onResult.onNetConnectFail(netErrorMsg);
                        } else if (res.isSuccess()) {
                            onResult.onSuccess(res.getData());
                        } else {
                            LogU.e(path + " fail, code = " + res.getCode() + " ; msg = " + res.getMsg());
                            onResult.onFail(res.getMsg());
                        }
                    }
                });
            }
        });
    }

    private static Response<JsonElement> send(String method, String url, String query) throws Exception {
        boolean isPost = "POST".equals(method);
        // GET puts the encoded pairs after "?" in the URL, while POST writes the same string as
        // the body.
        HttpURLConnection conn = (HttpURLConnection) new URL(isPost ? url : url + "?" + query).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (isPost) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body is written and closed before getResponseCode, which completes the
                // request.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Codes of 400 and above are read from the error stream, since getInputStream throws
            // for them; an error envelope there still leads to onFail.
            String body = HttpUrlConnectionU.readAll(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            // A body that is not the JSON envelope throws here, which counts as no answer.
            return CSLib.GSON.fromJson(body, new TypeToken<Response<JsonElement>>() {
            }.getType());
        } finally {
            // Runs on every path, including a throw from fromJson.
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Puts "&" before every pair except the first.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as an empty string. URLEncoder turns a space into "+", so "a b"
            // becomes "a+b".
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
