/*
 * Presenter that binds an email and password to the saved third-party account. It sends one
 * request through ApiClientAccount with the MD5U.encrypt form of the password. It reports success,
 * or a single fail for both a refused response and a request error. load is empty.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

/**
 * Binds an email and password to the saved third-party account; confirmed by the mailed link and
 * applied by VerifyEmailP.
 */
public class ThirdAccountBindP extends BasePresenter<IThirdAccountBindView> {

    @Override
    public void load() {
    }

    public void thirdBindRequest(String email, String password) {
        // Only the email and the encrypted password are sent; the account is not passed in this
        // call.
        ApiClientAccount.getInstance().thirdBind(getFragment(), email, MD5U.encrypt(password))
                .subscribe(new ObserverImpl<Response<Object>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<Object> res) {
                        getView().onThirdAccountBindSuccess();
                    }

                    @Override
                    protected void onResFail(Response<Object> res) {
                        // A refusal and a request error both reach the view as the same fail.
                        getView().onThirdAccountBindFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onThirdAccountBindFail();
                    }
                });
    }
}
