package com.velvibex.overseas.micasdk.repository.http;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

import io.reactivex.Observable;

/**
 * Requests of the pay server (SDK_PAY_BASE_URL).
 */
public class ApiClientPay extends ApiClientBase {

    private static class SingleHolder {
        private static final ApiClientPay INSTANCE = new ApiClientPay();
    }

    public static ApiClientPay getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ApiClientPay() {
        reInit();
    }

    @Override
    protected MTSInitParamKey baseUrlKey() {
        return MTSInitParamKey.SDK_PAY_BASE_URL;
    }

    /**
     * Hands a Play purchase to the pay server, which checks its token and makes the order of the
     * saved user; data "plat_order_id".
     */
    public Observable<Response<JsonObject>> createOrder(Context context, String productId, String purchaseToken) {
        return post(baseUrl + "pay/order/create", params("product_id", productId, "purchase_token", purchaseToken),
                UserHelper.getInstance().getToken(context), JsonObject.class);
    }
}
