package com.velvibex.baselib.sdk.constant;

/**
 * Keys of the init params. The game's JSON uses these names as keys.
 */
public enum MTSInitParamKey {
    GAME_NAME,
    GAME_CHANNEL_ID,
    LANGUAGE_TYPE,
    /** A JSON object string with extra keys, e.g. the Google client id. */
    EXTEND,
    SDK_ACCOUNT_BASE_URL,
    SDK_OTHER_BASE_URL,
    SDK_PAY_BASE_URL,
    SDK_CONFIG_BASE_URL,
    SDK_CS_BASE_URL,
    SDK_CS_OSS_URL,
    SDK_STATIC_BASE_URL,
    SDK_COLLECT_RES_CONST_BASE_URL
}
