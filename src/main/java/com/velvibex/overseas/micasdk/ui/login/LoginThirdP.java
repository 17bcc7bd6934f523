package com.velvibex.overseas.micasdk.ui.login;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.custom.notify.TwoBtnWithTitleNoticeDialog;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * Presenter for Google, Facebook and Twitter login against the account API. Each login method
 * checks the network, then sends the provider's id and tokens through ApiClientAccount. On success
 * the returned User is saved with UserHelper and passed to the view's onThirdLoginSuccess. A
 * failure whose code is ObserverImpl.CODE_FROZEN opens a dialog that can lift the freeze with the
 * response's cancel token; a successful unfreeze then takes the same save-and-notify path. Other
 * failures and request errors call onThirdLoginFailed. Unlike the email presenter, the saved User
 * is stored as the server returned it, with no extra fields set.
 */
public class LoginThirdP extends BasePresenter<ILoginThirdView> {

    /**
     * Nothing loads up front; the fragment calls a login method once a provider returns
     * credentials.
     */
    @Override
    public void load() {
    }

    //google第三方登录
    public void googleLogin(String uid, String idToken) {
        // Offline, the method shows the message and returns without any view callback, so the view
        // gets neither success nor failure.
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        ApiClientAccount.getInstance().thirdGoogleLogin(getFragment(), uid, idToken)
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> res) {
                        // The User is saved exactly as returned; no email or password fields are
                        // added, unlike the email login.
                        User user = res.getData();
                        UserHelper.getInstance().saveUser(getActivity(), user);
                        getView().onThirdLoginSuccess(user);
                    }

                    @Override
                    protected void onResFail(Response<User> res) {
                        //账号被冻结，需要弹框提示
                        if (res.getCode() == ObserverImpl.CODE_FROZEN) {
                            // Only the failed response is needed, because the dialog reads both
                            // the display time and the cancel token from it.
                            showFrozenDialog(res);
                        } else {
                            getView().onThirdLoginFailed();
                        }
                    }

                    @Override
                    protected void onReqError(Throwable tr) {
                        // Request errors are reported like a non-frozen failure.
                        getView().onThirdLoginFailed();
                    }
                });
    }

    //facebook第三方登录
    public void facebookLogin(String uid, String accessToken) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        // Same flow as googleLogin, sending the Facebook user id and access token.
        ApiClientAccount.getInstance().thirdFacebookLogin(getFragment(), uid, accessToken)
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> res) {
                        User user = res.getData();
                        UserHelper.getInstance().saveUser(getActivity(), user);
                        getView().onThirdLoginSuccess(user);
                    }

                    @Override
                    protected void onResFail(Response<User> res) {
                        //账号被冻结，需要弹框提示
                        if (res.getCode() == ObserverImpl.CODE_FROZEN) {
                            // A frozen Facebook account goes to the same dialog as a frozen Google
                            // account.
                            showFrozenDialog(res);
                        } else {
                            getView().onThirdLoginFailed();
                        }
                    }

                    @Override
                    protected void onReqError(Throwable tr) {
                        getView().onThirdLoginFailed();
                    }
                });
    }

    //twitter第三方登录
    public void twitterLogin(String uid, String token, String secret) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        // Twitter sends three values: user id, token and secret.
        ApiClientAccount.getInstance().thirdTwitterLogin(getFragment(), uid, token, secret)
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> res) {
                        User user = res.getData();
                        UserHelper.getInstance().saveUser(getActivity(), user);
                        getView().onThirdLoginSuccess(user);
                    }

                    @Override
                    protected void onResFail(Response<User> res) {
                        //账号被冻结，需要弹框提示
                        if (res.getCode() == ObserverImpl.CODE_FROZEN) {
                            // A frozen Twitter account goes to the same shared dialog as the other
                            // providers.
                            showFrozenDialog(res);
                        } else {
                            getView().onThirdLoginFailed();
                        }
                    }

                    @Override
                    protected void onReqError(Throwable tr) {
                        getView().onThirdLoginFailed();
                    }
                });
    }

    private void showFrozenDialog(Response<User> userResponse) {
        TwoBtnWithTitleNoticeDialog accountFreezeNoticeDialog = new TwoBtnWithTitleNoticeDialog(getActivity(), R.style.CommonTransHalfDialog);
        // The message is formatted from the frozen response's display time, wrapped in a font tag
        // with a fixed color, so a frozen response must include data.
        accountFreezeNoticeDialog.setContent(String.format(getActivity().getString(R.string.mts_account_freeze_notice),
                "<font color='#DE3326'>" + userResponse.getData().getDeleteTimeClientShow() + "</font>"));
        accountFreezeNoticeDialog.setBtnText(getActivity().getString(R.string.mts_user_exit_login),
                getActivity().getString(R.string.mts_user_unfreeze));
        accountFreezeNoticeDialog.show(new TwoBtnWithTitleNoticeDialog.OnDialogClick() {
            @Override
            public void onLeftBtnClick() {
                // The left button only closes the dialog, leaving the user on the login screen
                // with no view callback.
                if (accountFreezeNoticeDialog != null && accountFreezeNoticeDialog.isShowing()) {
                    accountFreezeNoticeDialog.dismiss();
                }
            }

            @Override
            public void onRightBtnClick() {
                // The unfreeze request uses the cancel token from the original frozen response.
                ApiClientAccount.getInstance().deleteCancel(getFragment(), userResponse.getData().getCancelToken())
                        .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                            @Override
                            protected void onResSuccess(Response<User> res) {
                                User user = res.getData();
                                UserHelper.getInstance().saveUser(getActivity(), user);
                                // After a successful unfreeze, the view is told through the same
                                // success callback as a direct login.
                                getView().onThirdLoginSuccess(user);
                            }

                            // A failed unfreeze request leaves the view without any callback.
                            @Override
                            protected void onResFail(Response<User> res) {
                            }

                            @Override
                            protected void onReqError(Throwable tr) {
                            }
                        });
            }
        });
    }
}
