/*
 * Performs guest login for ILoginGuestView. guestLogin checks the network, calls the account API
 * bound to the fragment, saves the returned user, then notifies the view; a failed response and a
 * request error both lead to onGuestLoginFailed.
 */
package com.velvibex.overseas.micasdk.ui.login;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

public class LoginGuestP extends BasePresenter<ILoginGuestView> {

    @Override
    public void load() {
    }

    /**
     * 游客登陆接口；
     */
    public void guestLogin() {
        // When offline, a message dialog is shown and the view receives no callback.
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        ApiClientAccount.getInstance()
                .guestLogin(getFragment())
                .subscribe(new ObserverImpl<Response<User>>(getActivity(),true) {
                    @Override
                    protected void onResSuccess(Response<User> response) {
                        User user = response.getData();
                        // The user is saved before the view is told, so code reacting to
                        // onGuestLoginSuccess can already read the stored user.
                        UserHelper.getInstance().saveUser(getActivity(),user);
                        getView().onGuestLoginSuccess(user);
                    }

                    @Override
                    protected void onResFail(Response<User> response) {
                        getView().onGuestLoginFailed();
                    }

                    @Override
                    protected void onReqError(Throwable t) {
                        // A request error takes the same path as a failed response, so the view
                        // cannot tell the two apart.
                        getView().onGuestLoginFailed();
                    }
                });
    }
}
