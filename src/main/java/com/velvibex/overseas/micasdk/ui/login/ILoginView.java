/*
 * Callbacks for a login's result; AutoLoginP sends every failure path to onLoginFailed.
 */
package com.velvibex.overseas.micasdk.ui.login;

import androidx.annotation.NonNull;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

public interface ILoginView extends IBaseView {
    void onLoginSuccess(@NonNull User user);

    void onLoginFailed();
}
