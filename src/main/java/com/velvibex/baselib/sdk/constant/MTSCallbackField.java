package com.velvibex.baselib.sdk.constant;

/**
 * Keys of the data map an MTSCallback receives. Gson writes them by name, so the names are the
 * JSON keys the game reads.
 */
public enum MTSCallbackField {
    OPEN_ID,
    ACCESS_TOKEN,
    IS_ACTIVATION,
    IS_GUEST,
    IS_THIRD,
    IS_THIRD_BINDING,
    THIRD_PLATFORM,
    UNFREEZE_TIME,
    ACCOUNT,
    UUID,
    MAC,
    PLAT_ORDER_ID,
    COLLECT_RES,
    GAME_RES_URLS,
    PERMISSION_IS_NECESSARY,
    PERMISSION_SUCCESS_ARR,
    PERMISSION_FAILED_ARR
}
