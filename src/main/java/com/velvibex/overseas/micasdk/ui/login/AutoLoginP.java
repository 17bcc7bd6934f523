/*
 * Sends the saved account's token login and turns the reply into view calls. A success is merged
 * into the saved user, stored and reported with onLoginSuccess. A frozen-account reply opens a
 * two-button dialog whose unfreeze button sends deleteCancel with the same observer, so that reply
 * is handled like a login and can bring the dialog back. No network, a request error, another
 * failure code or the dialog's exit button end in onLoginFailed.
 */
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
 * Presenter of the auto-login page: logs the saved account in with its token.
 */
public class AutoLoginP extends BasePresenter<ILoginView> {

    /**
     * Nothing to fetch on load; the page calls tokenLogin after its delay.
     */
    @Override
    public void load() {
    }

    public void tokenLogin() {
        // Without network no request is sent: the message is shown and the view fails at once.
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            getView().onLoginFailed();
            return;
        }
        ApiClientAccount.getInstance().tokenLogin(getFragment()).subscribe(loginObserver());
    }

    /**
     * The token login and the unfreeze both log the saved account in; a frozen account's reply
     * shows the freeze dialog.
     */
    private ObserverImpl<Response<User>> loginObserver() {
        // A new observer for each request, shared by the token login and the unfreeze.
        return new ObserverImpl<Response<User>>(getActivity()) {
            @Override
            protected void onResSuccess(Response<User> res) {
                saveThenSucceed(res.getData());
            }

            @Override
            protected void onResFail(Response<User> res) {
                //账号被冻结，需要弹框提示
                if (res.getCode() == ObserverImpl.CODE_FROZEN) {
                    // The frozen reply's data carries the delete time and cancel token the dialog
                    // uses.
                    showFrozenDialog(res);
                } else {
                    getView().onLoginFailed();
                }
            }

            @Override
            protected void onReqError(Throwable tr) {
                getView().onLoginFailed();
            }
        };
    }

    /**
     * The server's user is merged into the saved one, so the local email and password stay.
     */
    private void saveThenSucceed(User serverUser) {
        // With no saved user the server's user is stored as it is.
        User user = UserHelper.getInstance().getUser(getActivity());
        if (user == null) {
            user = serverUser;
        } else {
            user.refreshLocalUser(serverUser);
        }
        UserHelper.getInstance().saveUser(getActivity(), user);
        getView().onLoginSuccess(user);
    }

    private void showFrozenDialog(Response<User> userResponse) {
        TwoBtnWithTitleNoticeDialog accountFreezeNoticeDialog = new TwoBtnWithTitleNoticeDialog(getActivity(), R.style.CommonTransHalfDialog);
        // The delete time fills the notice string, wrapped in a font tag with a fixed color.
        accountFreezeNoticeDialog.setContent(String.format(getActivity().getString(R.string.mts_account_freeze_notice),
                "<font color='#DE3326'>" + userResponse.getData().getDeleteTimeClientShow() + "</font>"));
        accountFreezeNoticeDialog.setBtnText(getActivity().getString(R.string.mts_user_exit_login),
                getActivity().getString(R.string.mts_user_unfreeze));
        accountFreezeNoticeDialog.show(new TwoBtnWithTitleNoticeDialog.OnDialogClick() {
            @Override
            public void onLeftBtnClick() {
                // Exit leaves the account frozen and sends the page to pre-login.
                getView().onLoginFailed();
            }

            @Override
            public void onRightBtnClick() {
                // Unfreezes with the cancel token from the frozen reply; a success logs in through
                // saveThenSucceed.
                ApiClientAccount.getInstance().deleteCancel(getFragment(), userResponse.getData().getCancelToken())
                        .subscribe(loginObserver());
            }
        });
    }
}
