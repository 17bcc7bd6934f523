package com.velvibex.overseas.micasdk.ui.userAccountChange;

/**
 * The page types of UserAccountChangeFrag and VerifyEmailFrag. GUEST_BIND_A_NEW_WHEN_REGISTER is
 * the verification page of a device's guest bound to the account being registered.
 */
public enum UserAccountChangePageType {
    U_A_C_PAGE_TYPE_REGISTER,
    U_A_C_PAGE_TYPE_FORGET_PSW,
    U_A_C_PAGE_TYPE_CHANGE_PSW,
    U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW,
    U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER,
    U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST,
    U_A_C_PAGE_TYPE_THIRD_BIND
}
