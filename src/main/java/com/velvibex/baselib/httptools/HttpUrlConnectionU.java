/*
 * Sends GET requests and file-body uploads through HttpURLConnection on one shared daemon worker
 * thread, so the requests run in the order they were queued. Each public call checks the network
 * on the caller's thread. On the worker it builds the url with withQuery, opens and configures the
 * connection, and reads the status and body into a Result. Any I/O or runtime exception becomes
 * code -1 with the exception's text. deliver then passes 2xx bodies to onResponse and everything
 * else to onFailure.
 */
package com.velvibex.baselib.httptools;

import com.velvibex.baselib.utils.NetU;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HttpURLConnection requests, one at a time on a worker thread; the callback is called there too,
 * so callers such as SDKServerUpload, which gather the results of several requests, see them in turn.
 */
public class HttpUrlConnectionU {
    /**
     * Status used when there is no HTTP answer: no network, a missing file, or an exception.
     */
    private static final int CODE_NO_ANSWER = -1;
    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 30_000;
    /**
     * A single thread means a long upload delays every later request; as a daemon thread it does
     * not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "HttpUrlConnectionU");
        t.setDaemon(true);
        return t;
    });

    private HttpUrlConnectionU() {
    }

    /**
     * GET with the params url-encoded into the query (after any query the url already has).
     *
     * @param headers request headers, or null
     */
    public static void get(String url, Map<String, String> headers, Map<String, String> params, OnResponse.OnResponseString callback) {
        // Checked before queueing, so it reflects the network at call time, not when the worker
        // reaches the task.
        final boolean netOk = isNetOk(callback);
        EXECUTOR.execute(() -> {
            if (!netOk) {
                callback.onFailure(CODE_NO_ANSWER, "network unavailable");
                return;
            }
            HttpURLConnection conn = null;
            Result result;
            try {
                conn = open(withQuery(url, params), "GET", headers, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS);
                result = readResult(conn);
            } catch (IOException | RuntimeException e) {
                // A malformed url, an unknown method or a timeout all end here.
                result = new Result(CODE_NO_ANSWER, String.valueOf(e));
            } finally {
                if (conn != null) {
                    // Runs whether the request succeeded or failed, and before the callback is
                    // called.
                    conn.disconnect();
                }
            }
            deliver(result, callback);
        });
    }

    /**
     * Sends the file's bytes as the whole request body with the given method (e.g. PUT or POST),
     * reporting progress as the bytes go out.
     *
     * @param params              query params added to the url, or null
     * @param connectTimeoutMillis null for the default 15 s
     * @param readTimeoutMillis    null for the default 30 s
     * @param headers             request headers, or null
     */
    public static void uploadFile(String url, String method, File file, Map<String, String> params,
                                  Integer connectTimeoutMillis, Integer readTimeoutMillis,
                                  Map<String, String> headers, OnResponse.OnResponseString callback) {
        final boolean netOk = isNetOk(callback);
        EXECUTOR.execute(() -> {
            if (!netOk) {
                callback.onFailure(CODE_NO_ANSWER, "network unavailable");
                return;
            }
            // A missing path or a directory fails without opening a connection.
            if (file == null || !file.isFile()) {
                callback.onFailure(CODE_NO_ANSWER, "file not found: " + file);
                return;
            }
            HttpURLConnection conn = null;
            Result result;
            try {
                conn = open(withQuery(url, params), method,  headers,
                        connectTimeoutMillis == null ? CONNECT_TIMEOUT_MS : connectTimeoutMillis,
                        readTimeoutMillis == null ? READ_TIMEOUT_MS : readTimeoutMillis);
                long total = file.length();
                conn.setDoOutput(true);
                // Fixed-length mode streams the body with a known Content-Length instead of
                // buffering the whole file; it has to be set before getOutputStream.
                conn.setFixedLengthStreamingMode(total);
                // After this 0, progress is reported only when the whole percent changes: for a
                // 20000-byte file, the 8192-byte chunks give 40.96, then 81.92, then 100.
                callback.onProgress(0f, total);
                try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                    byte[] buffer = new byte[8192];
                    long sent = 0;
                    int lastPercent = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        sent += n;
                        // The product is computed in long before the cast, so files over about 21
                        // MB do not overflow it.
                        int percent = (int) (sent * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onProgress(sent * 100f / total, total);
                        }
                    }
                }
                // An empty file never enters the loop, so the 100 is reported here instead.
                if (total == 0) {
                    callback.onProgress(100f, 0);
                }
                // The try block above has closed the body stream by now, which finishes the upload
                // before the response is read.
                result = readResult(conn);
            } catch (IOException | RuntimeException e) {
                result = new Result(CODE_NO_ANSWER, String.valueOf(e));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            deliver(result, callback);
        });
    }

    private static boolean isNetOk(OnResponse.OnResponseString callback) {
        // A callback built with a null context skips the check and always goes ahead.
        return callback.getContext() == null || NetU.isNetOK(callback.getContext());
    }

    private static HttpURLConnection open(String url, String method, Map<String, String> headers,
                                          int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    static String withQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // 0 means there is no last character, so an empty url simply gets '?'.
        char last = url.isEmpty() ? 0 : url.charAt(url.length() - 1);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (last != '?' && last != '&') {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static Result readResult(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        boolean ok = code >= 200 && code < 300;
        // Non-2xx bodies come from the error stream, which can be null; readAll then returns "".
        String body = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
        if (!ok && body.isEmpty()) {
            // With no error body, the status text becomes the message; a missing status text
            // becomes the string "null".
            body = String.valueOf(conn.getResponseMessage());
        }
        return new Result(code, body);
    }

    /**
     * The stream's bytes as UTF-8 text ("" for no stream); the stream is closed.
     */
    public static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded only after every byte has been read, so a multi-byte character split across
            // two reads stays whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void deliver(Result result, OnResponse.OnResponseString callback) {
        // -1 and every status outside 200..299 go to onFailure.
        if (result.code >= 200 && result.code < 300) {
            callback.onResponse(result.body);
        } else {
            callback.onFailure(result.code, result.body);
        }
    }

    private static final class Result {
        final int code;
        final String body;

        Result(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }
}
