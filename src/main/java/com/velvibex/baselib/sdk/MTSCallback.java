package com.velvibex.baselib.sdk;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;

/**
 * The game's receiver of every SDK result.
 */
public interface MTSCallback {
    void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> data);
}
