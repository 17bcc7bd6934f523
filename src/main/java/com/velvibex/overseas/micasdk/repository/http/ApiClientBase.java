/*
 * Subclasses supply baseUrlKey and build URLs from baseUrl plus a path. get and post wrap a
 * blocking send in an Observable that runs on the io scheduler and delivers on the main looper.
 * send opens one connection per call and writes the token header and, for POST, a JSON body. It
 * treats any status but 200, or an empty body, as an IOException, and parses the reply into a
 * Response of the requested data type. Nothing is sent until subscription, and each subscription
 * sends again.
 */
package com.velvibex.overseas.micasdk.repository.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.httptools.HttpUrlConnectionU;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * What the four API clients share: a base URL re-read from the init params by reInit, and requests
 * sent with HttpURLConnection on an io thread, whose {"code","msg","data"} reply arrives as a
 * Response on the main thread. GET sends its params in the query, POST as a JSON body; the saved
 * user's token travels in the "token" header.
 */
abstract class ApiClientBase {
    /**
     * One Gson serves every request; Gson is thread-safe, so concurrent io threads can share it.
     */
    private static final Gson GSON = new Gson();
    /**
     * Each task is posted to a Handler on the main looper, so observeOn delivers results on the UI
     * thread.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));
    /**
     * Connect and read each get their own 15 s limit, so one request can take longer than 15 s in
     * total.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Either "" or ends with "/", and stays stale until reInit runs again.
     */
    protected String baseUrl;

    protected abstract MTSInitParamKey baseUrlKey();

    /**
     * Re-reads the base URL: init sets it, the audit server switch changes it.
     */
    public void reInit() {
        baseUrl = initParamUrl(baseUrlKey());
    }

    protected static String initParamUrl(MTSInitParamKey key) {
        String url = InterfaceImpl.getInstance().getmInitParams().get(key);
        // A missing key gives "". Requests then use a bare path, which new URL rejects with a
        // MalformedURLException that reaches the observer's onError.
        if (url == null)
            return "";
        // The appended slash lets callers concatenate a path: "v1" becomes "v1/".
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The saved user's token, read through the requesting page's context; "" when there is none.
     */
    protected static String token(Fragment fragment) {
        // A null fragment, or one detached from its activity, yields "".
        Context context = fragment == null ? null : fragment.getContext();
        String token = context == null ? null : UserHelper.getInstance().getToken(context);
        // "" means send sends no token header at all.
        return token == null ? "" : token;
    }

    protected static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new LinkedHashMap<>();
        // Reads key, value pairs; a trailing key without a value is dropped, so ("a", 1, "b")
        // gives {a=1}. A non-String key throws ClassCastException when the request is built.
        // LinkedHashMap keeps the call order in the query and the JSON body.
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            params.put((String) keyValues[i], keyValues[i + 1]);
        return params;
    }

    protected <T> Observable<Response<T>> get(String url, Map<String, Object> params, String token, Type dataType) {
        return request("GET", url, params, token, dataType);
    }

    protected <T> Observable<Response<T>> post(String url, Map<String, Object> params, String token, Type dataType) {
        return request("POST", url, params, token, dataType);
    }

    private <T> Observable<Response<T>> request(String method, String url, Map<String, Object> params, String token, Type dataType) {
        // fromCallable defers send to subscription and turns its exceptions into onError.
        return Observable.fromCallable(() -> ApiClientBase.<T>send(method, url, params, token, dataType))
                .subscribeOn(Schedulers.io())
                .observeOn(MAIN_THREAD);
    }

    private static <T> Response<T> send(String method, String url, Map<String, Object> params, String token, Type dataType) throws IOException {
        // Only GET puts params in the query; POST sends them in the body.
        String query = "GET".equals(method) ? formEncode(params) : "";
        // No "?" is added when every value is null or there are no params.
        HttpURLConnection conn = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Accept", "application/json");
            if (token != null && !token.isEmpty())
                conn.setRequestProperty("token", token);
            if ("POST".equals(method)) {
                // Output must be enabled before getOutputStream, or the body cannot be written.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(GSON.toJson(params).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            // Any other status, other 2xx codes included, becomes an error, so the observer gets
            // onError instead of onNext.
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + status + " from " + url);
            String body = HttpUrlConnectionU.readAll(conn.getInputStream());
            LogU.d("%s %s -> %s", method, url, body);
            // getParameterized builds Response<dataType>, so data becomes, say, a User rather than
            // a generic map.
            Response<T> res = GSON.fromJson(body, TypeToken.getParameterized(Response.class, dataType).getType());
            // Gson returns null for an empty body, and this turns that into an error instead of a
            // null item, which RxJava would reject.
            if (res == null)
                throw new IOException("empty reply from " + url);
            return res;
        } finally {
            // Runs on every outcome, thrown status errors included.
            conn.disconnect();
        }
    }

    private static String formEncode(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null)
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Null values are skipped, and '&' goes only between written pairs:
                // {game_channel_id=3, tag=null} gives "game_channel_id=3".
                if (e.getValue() == null)
                    continue;
                if (sb.length() > 0)
                    sb.append('&');
                // Keys and values are URL-encoded as UTF-8, so a space becomes '+'.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        return sb.toString();
    }
}
