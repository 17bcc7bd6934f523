/*
 * Callbacks for the account-closing agreement page: the time check's result and whether the
 * deletion verify mail was sent.
 */
package com.velvibex.overseas.micasdk.ui.closeaccount;

import com.velvibex.overseas.micasdk.base.IBaseView;

public interface IAgreementView extends IBaseView {
    void onTimeCheckSuccess();

    void onTimeCheckFail();

    void onSendDeleteVerifyMailSuccess();

    void onSendDeleteVerifyMailFail();
}
