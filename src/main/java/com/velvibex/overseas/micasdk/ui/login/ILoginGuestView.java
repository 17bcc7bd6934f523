/*
 * Callbacks the guest-login presenter uses to report success, with the user, or failure.
 */
package com.velvibex.overseas.micasdk.ui.login;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

public interface ILoginGuestView extends IBaseView {
    void onGuestLoginSuccess(User user);

    void onGuestLoginFailed();
}
