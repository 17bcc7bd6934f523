/*
 * Callback contract through which the user center presenter delivers fetched account data to its
 * screen.
 */
package com.velvibex.overseas.micasdk.ui.usercenter;

import androidx.annotation.Nullable;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

public interface IUserCenterView extends IBaseView {
    void onGetUserInfo(@Nullable User user);
}
