/*
 * Sends the verified-email bind request for the verify screen and reports the result to its view.
 * After a network check it calls the account API with the email, openId and gameUserId. On success
 * the returned user is merged into the locally saved user if there is one, given the bound email,
 * saved and passed to onBindVerifyEmailSuccess. A failure response and a request error both end in
 * onBindVerifyEmailFail.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

public class VerifyEmailP extends BasePresenter<IVerifyEmailView> {
  @Override
  public void load() {
  }

  public void bindVerifiedEmail(String email, String openId, long gameUserId) {
    // The fragment makes the same check before calling; this repeat covers any other caller.
    if (!NetU.isNetOK(getActivity())) {
      getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
      return;
    }

    ApiClientAccount.getInstance()
        .guestBindVerified(getFragment(), email, openId, gameUserId)
        .subscribe(new ObserverImpl<Response<User>>(getActivity(), true, false) {
          @Override
          protected void onResSuccess(Response<User> response) {
            User user = response.getData();
            User savedUser = UserHelper.getInstance().getUser(VerifyEmailP.this.getActivity());

            // With a saved user, the saved object is refreshed from the response and kept, so
            // fields the response lacks survive. With no saved user, the response user is saved as
            // it is.
            if (savedUser != null) {
              savedUser.refreshLocalUser(user);
              user = savedUser;
            }
            // The email is set from the request argument so the saved user shows the newly bound
            // address.
            user.setEmail(email);
            UserHelper.getInstance().saveUser(VerifyEmailP.this.getActivity(), user);
            VerifyEmailP.this.getView().onBindVerifyEmailSuccess(user);
          }

          @Override
          protected void onResFail(Response<User> response) {
            VerifyEmailP.this.getView().onBindVerifyEmailFail();
          }

          @Override
          protected void onReqError(Throwable t) {
            VerifyEmailP.this.getView().onBindVerifyEmailFail();
          }
        });
  }
}
