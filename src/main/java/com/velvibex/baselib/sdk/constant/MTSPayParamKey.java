package com.velvibex.baselib.sdk.constant;

/**
 * Keys of the pay params. The game's JSON uses these names as keys.
 */
public enum MTSPayParamKey {
    PRODUCT_ID,
}
