package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

public interface IRegisterView extends IBaseView {
    void onRegisterSuccess();

    void onRegisterFail();

    void onRegisterEmailResendSuccess();

    void onRegisterEmailResendFail();

    /**
     * A guest account exists on this device; it comes with its token.
     */
    void onIsGuestExist(User guest);

    void onIsGuestNotExist();
}
