/*
 * Presenter for two password requests: forget, which names the account by email, and change, which
 * acts on the saved user. Each passes the new password through MD5U.encrypt and sends it through
 * ApiClientAccount with the fragment. Each outcome becomes exactly one view callback. Success
 * carries a localized mail-sent message with the email filled in. A refused response and a request
 * error both go to the same fail callback. load is empty, so nothing is fetched when the page
 * opens.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

/**
 * Forgot and change password: the new password is sent with the request and takes effect when the
 * link of the mail sent to the account's email is followed.
 */
public class ChangeOrForgetP extends BasePresenter<IChangeOrForgetPswView> {

    @Override
    public void load() {
    }

    public void forgetPswRequest(String email, String newPassword) {
        // Only the result of MD5U.encrypt goes to the API, not the password as typed.
        ApiClientAccount.getInstance().forgetPsw(getFragment(), email, MD5U.encrypt(newPassword))
                .subscribe(new ObserverImpl<Response<Object>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<Object> res) {
                        getView().onForgetSuccess(mailSentMsg(email));
                    }

                    @Override
                    protected void onResFail(Response<Object> res) {
                        // A server refusal and a network error share this fail path, so the view
                        // cannot tell them apart.
                        getView().onForgetFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onForgetFail();
                    }
                });
    }

    /**
     * The saved user's token names the account; email must be its email.
     */
    public void changePswRequest(String email, String newPassword) {
        // Same flow as forgetPswRequest; only the endpoint and the view callbacks differ.
        ApiClientAccount.getInstance().changePsw(getFragment(), email, MD5U.encrypt(newPassword))
                .subscribe(new ObserverImpl<Response<Object>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<Object> res) {
                        getView().onChangeSuccess(mailSentMsg(email));
                    }

                    @Override
                    protected void onResFail(Response<Object> res) {
                        getView().onChangeFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onChangeFail();
                    }
                });
    }

    private String mailSentMsg(String email) {
        return getActivity().getString(R.string.mts_reset_psw_mail_sent, email);
    }
}
