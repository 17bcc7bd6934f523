/*
 * Callbacks that ThirdAccountBindP makes; fail covers both refusal and request error.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;

public interface IThirdAccountBindView extends IBaseView {
    void onThirdAccountBindSuccess();

    void onThirdAccountBindFail();
}
