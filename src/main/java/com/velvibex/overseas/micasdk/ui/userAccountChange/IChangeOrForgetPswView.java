/*
 * Callbacks that ChangeOrForgetP makes; each success method receives the formatted mail-sent
 * message.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;

public interface IChangeOrForgetPswView extends IBaseView {
    void onForgetSuccess(String successMsg);

    void onForgetFail();

    void onChangeSuccess(String successMsg);

    void onChangeFail();
}
