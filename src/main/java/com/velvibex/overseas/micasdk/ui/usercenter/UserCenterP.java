/*
 * Fetches the current account from the server and hands it to the user center view. Without a
 * network it shows a message and returns without calling the view. On success the server data is
 * merged into the stored local user when one exists, saved back and passed on; on failure or error
 * the view gets null.
 */
package com.velvibex.overseas.micasdk.ui.usercenter;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

public class UserCenterP extends BasePresenter<IUserCenterView> {
    @Override
    public void load() {
        getAccountInfo();
    }

    private void getAccountInfo() {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        ApiClientAccount.getInstance().accountInfo(getFragment())
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> response) {
                        User user = response.getData();

                        // Merging into the stored copy makes the local object the one that is
                        // saved and shown; with no local user the server object is saved as
                        // received.
                        User localUser = UserHelper.getInstance().getUser(UserCenterP.this.getActivity());
                        if (localUser != null) {
                            localUser.refreshLocalUser(user);
                            user = localUser;
                        }

                        // Saving before notifying the view means storage already holds the
                        // refreshed account when the screen redraws.
                        UserHelper.getInstance().saveUser(UserCenterP.this.getActivity(), user);

                        getView().onGetUserInfo(user);
                    }

                    @Override
                    protected void onResFail(Response<User> response) {
                        getView().onGetUserInfo(null);
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onGetUserInfo(null);
                    }
                });
    }
}
