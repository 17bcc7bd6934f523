/*
 * Two entry points build different ApiClientOther requests and share confirm. confirm checks the
 * network, subscribes, and on success shows a medium-length message with the deletion time;
 * normalLogout runs only when that dialog is cancelled. Both requests are built from
 * getFragment(), and the dialogs use getActivity(), which come from BasePresenter.
 */
package com.velvibex.overseas.micasdk.ui.closeaccount;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

import io.reactivex.Observable;

/**
 * Last step of closing an account: the mail's code, or an unbound third-party account's contact
 * email, freezes the account for deletion. The player is told when it will be deleted, and is
 * logged out when that message goes. A refusal shows the server's message and keeps the page.
 */
public class CloseAccountConfirmP extends BasePresenter<IBaseView> {

    public void confirmByCode(String code) {
        confirm(ApiClientOther.getInstance().closeAccountConfirm(getFragment(), code));
    }

    public void confirmByContactEmail(String contactEmail) {
        confirm(ApiClientOther.getInstance().closeAccountContactEmail(getFragment(), contactEmail));
    }

    private void confirm(Observable<Response<User>> request) {
        // Without a network the player only sees a message, and the request is never subscribed,
        // so nothing is sent.
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        // Subscribing is what starts the request; the observable built by ApiClientOther does
        // nothing until then.
        request.subscribe(new ObserverImpl<Response<User>>(getActivity()) {
            @Override
            protected void onResSuccess(Response<User> res) {
                BaseActivity activity = getActivity();
                // The reply can come after the activity was closed, so no dialog is built on an
                // ended activity.
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }
                // When the reply carries no data the message is still shown, with an empty
                // deletion time in place of the date.
                String deleteTime = res.getData() == null ? "" : res.getData().getDeleteTimeClientShow();
                // The logout is tied to the dialog's cancel, so the page stays up and the player
                // stays logged in until the dialog is dismissed.
                InterfaceImplHelper.getInstance().newMsgDialog(activity).setDurationMillis(MsgDialog.DURATION_MEDIUM)
                        .show(activity.getString(R.string.mts_close_account_frozen, deleteTime))
                        .setOnCancelListener(dialog -> InterfaceImplHelper.getInstance().normalLogout(activity));
            }

            @Override
            protected void onResFail(Response<User> res) {
            }

            @Override
            protected void onReqError(Throwable e) {
            }
        });
    }

    @Override
    public void load() {
    }
}
