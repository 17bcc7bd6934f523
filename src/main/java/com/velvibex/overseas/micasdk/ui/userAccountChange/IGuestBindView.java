/*
 * Callbacks that GuestBindP makes: one success and one fail for each bind request.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;

public interface IGuestBindView extends IBaseView {
    void onGuestBindANewSuccess();

    void onGuestBindANewFail();

    void onGuestBindExistSuccess();

    void onGuestBindExistFail();
}
