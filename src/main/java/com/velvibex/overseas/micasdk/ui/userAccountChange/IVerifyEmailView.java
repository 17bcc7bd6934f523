/*
 * Result callbacks for email verification; success always delivers a non-null User, and fail
 * carries nothing.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import androidx.annotation.NonNull;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

public interface IVerifyEmailView extends IBaseView {
    void onBindVerifyEmailSuccess(@NonNull User user);

    void onBindVerifyEmailFail();
}
