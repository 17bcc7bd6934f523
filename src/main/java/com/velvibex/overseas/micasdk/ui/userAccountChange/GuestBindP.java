/*
 * Presenter for the two guest-bind requests. Each is sent once through ApiClientAccount with the
 * fragment, and its result goes to IGuestBindView. The new-account bind sends the guest's token,
 * the email and the MD5U.encrypt form of the password. The existing-account bind sends only the
 * email. For both requests, a refused response and a request error map to the same fail callback.
 * load is empty.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

/**
 * Binds a guest to a new account (email and password) or to an existing account (its email); the
 * bind is confirmed by the mailed link and applied by VerifyEmailP.
 */
public class GuestBindP extends BasePresenter<IGuestBindView> {

    @Override
    public void load() {
    }

    public void guestBindaNewAccountRequest(String guestToken, String email, String password) {
        // The guest is named explicitly by guestToken here; the existing-account request takes no
        // token.
        ApiClientAccount.getInstance().guestBindNew(getFragment(), guestToken, email, MD5U.encrypt(password))
                .subscribe(new ObserverImpl<Response<Object>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<Object> res) {
                        getView().onGuestBindANewSuccess();
                    }

                    @Override
                    protected void onResFail(Response<Object> res) {
                        // A refusal reports the same fail as a request error below.
                        getView().onGuestBindANewFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onGuestBindANewFail();
                    }
                });
    }

    /**
     * The saved user is the guest; the mail goes to the existing account's email.
     */
    public void guestBindaExistAccountRequest(String email) {
        // Only the email is sent; the account to bind from is not passed in this call.
        ApiClientAccount.getInstance().guestBindExist(getFragment(), email)
                .subscribe(new ObserverImpl<Response<Object>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<Object> res) {
                        getView().onGuestBindExistSuccess();
                    }

                    @Override
                    protected void onResFail(Response<Object> res) {
                        // A refusal and a request error give the same fail callback.
                        getView().onGuestBindExistFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onGuestBindExistFail();
                    }
                });
    }
}
