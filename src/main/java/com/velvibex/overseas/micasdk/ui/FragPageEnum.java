/*
 * One constant per page FoundationActivity can show; the values travel as intent extras, and
 * LOGIN_PRE skips pageFrag.
 */
package com.velvibex.overseas.micasdk.ui;

/**
 * The pages FoundationActivity can show.
 */
public enum FragPageEnum {
    ANNOUNCE,
    AUTO_LOGIN,
    LOGIN_PRE,
    LOGIN_SUNBORN,
    LOGIN_GUEST,
    REGISTER,
    FORGET_PSW,
    CHANGE_PSW,
    GUEST_BIND_A_NEW_ACCOUNT,
    GUEST_BIND_A_EXIST_ACCOUNT,
    THIRD_BIND,
    USER_CENTER,
    APP_REVIEW
}
