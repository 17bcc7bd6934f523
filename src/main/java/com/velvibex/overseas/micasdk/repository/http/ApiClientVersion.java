/*
 * Singleton client for the server at SDK_COLLECT_RES_CONST_BASE_URL. The holder class builds it on
 * the first getInstance, and the constructor's reInit reads the URL at that point.
 */
package com.velvibex.overseas.micasdk.repository.http;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

import io.reactivex.Observable;

/**
 * Requests of the collect-res server (SDK_COLLECT_RES_CONST_BASE_URL), which the audit server
 * switch leaves in place.
 */
public class ApiClientVersion extends ApiClientBase {

    private static class SingleHolder {
        private static final ApiClientVersion INSTANCE = new ApiClientVersion();
    }

    public static ApiClientVersion getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ApiClientVersion() {
        reInit();
    }

    @Override
    protected MTSInitParamKey baseUrlKey() {
        return MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL;
    }

    public Observable<Response<JsonObject>> getCollectRes(int gameChannelId, String tag) {
        // A GET, so both params go in the query; a null tag is left out, and no token header is
        // sent.
        return get(baseUrl + "collect-res", params("game_channel_id", gameChannelId, "tag", tag), null, JsonObject.class);
    }
}
