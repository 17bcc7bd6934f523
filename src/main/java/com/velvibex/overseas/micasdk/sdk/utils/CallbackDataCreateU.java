/*
 * Builds the string maps handed back to the game SDK for login, token refresh, init and pay-order
 * callbacks, each keyed by MTSCallbackField. Every builder returns a new ArrayMap, so a caller may
 * change one result without affecting any other callback.
 */
package com.velvibex.overseas.micasdk.sdk.utils;

import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.overseas.micasdk.repository.bean.User;

public class CallbackDataCreateU {

    /**
     * 登录成功回调的数据
     *
     * @param user 用户信息
     * @return 返回给游戏sdk的用户数据
     * {@link MTSCallbackField}
     */
    @NonNull
    public static ArrayMap<MTSCallbackField, String> userData(@NonNull User user) {
        // Nulls become defaults, so no value in this map is null: a missing open id becomes "0",
        // and a missing token or third platform becomes an empty string. Flag and time fields go
        // through String.valueOf and arrive as text, for example a true flag as "true".
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();

        data.put(MTSCallbackField.OPEN_ID,
                user.getOpenId() == null ? "0" : user.getOpenId());
        data.put(MTSCallbackField.ACCESS_TOKEN,
                user.getToken() == null ? "" : user.getToken());
        data.put(MTSCallbackField.IS_ACTIVATION,
                String.valueOf(user.getIsActivation()));
        data.put(MTSCallbackField.IS_GUEST,
                String.valueOf(user.getIsGuest()));
        data.put(MTSCallbackField.IS_THIRD,
                String.valueOf(user.getIsThird()));
        data.put(MTSCallbackField.IS_THIRD_BINDING,
                String.valueOf(user.getIsThirdBinding()));
        data.put(MTSCallbackField.THIRD_PLATFORM,
                user.getThirdPlatform() == null ? "" : user.getThirdPlatform());
        data.put(MTSCallbackField.UNFREEZE_TIME,
                String.valueOf(user.getUnfreezeTime()));
        data.put(MTSCallbackField.ACCOUNT,
                user.getAccountNameMaybeEmpty());
        return data;
    }


    /**
     * 刷新用户token回调的数据
     *
     * @param token 新的token
     * @return 返回给游戏sdk的用户数据
     * {@link MTSCallbackField}
     */
    @NonNull
    public static ArrayMap<MTSCallbackField, String> tokenData(@Nullable String token) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        // A null token becomes an empty string rather than leaving the key out, so the map always
        // holds exactly one entry.
        data.put(MTSCallbackField.ACCESS_TOKEN, token == null ? "" : token);
        return data;
    }


    /**
     * 初始化回调的数据
     *
     * @return 返回给游戏sdk的初始化的数据
     * {@link MTSCallbackField}
     */
    @NonNull
    public static ArrayMap<MTSCallbackField, String> initData(@NonNull String uuid,
                                                              @NonNull String mac) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        // No null substitution here; both arguments are non-null by contract.
        data.put(MTSCallbackField.UUID, uuid);
        data.put(MTSCallbackField.MAC, mac);
        return data;
    }

    /**
     * 空数据
     *
     * @return 返回给游戏sdk的数据
     * {@link MTSCallbackField}
     */
    @NonNull
    public static ArrayMap<MTSCallbackField, String> emptyData() {
        // Used for callbacks that carry no fields; each call returns a new instance.
        return new ArrayMap<>();
    }

    /**
     * 支付订单回调的数据
     *
     * @param platOrderId 订单Id
     * @return 返回给游戏sdk的数据
     * {@link MTSCallbackField}
     */
    @NonNull
    public static ArrayMap<MTSCallbackField, String> payOrderIdData(@Nullable String platOrderId) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        // As with the token map, null becomes an empty string and the key is always present.
        data.put(MTSCallbackField.PLAT_ORDER_ID, platOrderId == null ? "" : platOrderId);
        return data;
    }

}
