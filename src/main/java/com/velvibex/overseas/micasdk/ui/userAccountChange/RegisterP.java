package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

/**
 * Register: the guest check of this device, the register request (the account stays unverified
 * until the link of its mail is followed) and the resend of that mail.
 */
public class RegisterP extends BasePresenter<IRegisterView> {

    @Override
    public void load() {
    }

    /**
     * The page shows its own loading dialog across this check and the register that may follow,
     * so neither shows the activity's; a refused check (e.g. the email is taken) reports
     * onRegisterFail so the page drops that dialog.
     */
    public void isGuestExist(String email, String password) {
        ApiClientAccount.getInstance().registerGuestExist(getFragment(), email)
                .subscribe(new ObserverImpl<Response<User>>(getActivity(), false) {
                    @Override
                    protected void onResSuccess(Response<User> res) {
                        if (res.getData() != null) {
                            getView().onIsGuestExist(res.getData());
                        } else {
                            getView().onIsGuestNotExist();
                        }
                    }

                    @Override
                    protected void onResFail(Response<User> res) {
                        getView().onRegisterFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onRegisterFail();
                    }
                });
    }

    public void registerRequest(String email, String password, boolean hasLoading) {
        ApiClientAccount.getInstance().register(getFragment(), email, MD5U.encrypt(password))
                .subscribe(new ObserverImpl<Response<Object>>(getActivity(), hasLoading) {
                    @Override
                    protected void onResSuccess(Response<Object> res) {
                        getView().onRegisterSuccess();
                    }

                    @Override
                    protected void onResFail(Response<Object> res) {
                        getView().onRegisterFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onRegisterFail();
                    }
                });
    }

    public void registerRequestResendEmail(String email) {
        ApiClientAccount.getInstance().registerResendEmail(getFragment(), email)
                .subscribe(new ObserverImpl<Response<Object>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<Object> res) {
                        getView().onRegisterEmailResendSuccess();
                    }

                    @Override
                    protected void onResFail(Response<Object> res) {
                        getView().onRegisterEmailResendFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onRegisterEmailResendFail();
                    }
                });
    }
}
