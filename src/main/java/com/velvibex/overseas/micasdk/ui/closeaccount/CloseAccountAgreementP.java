/*
 * Runs the two close-account requests for the agreement page and turns each outcome into an
 * IAgreementView callback. Both methods check the network first; when it is down they show a
 * message and return without any view callback, so a loading dialog the caller showed is not
 * dismissed by this class. sendDeleteVerifyMail passes the server response to ImgVerifyHelper,
 * which may require image verification before it reports success, failure or cancel.
 */
package com.velvibex.overseas.micasdk.ui.closeaccount;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.ui.imgverify.ImgVerifyHelper;

import java.util.HashMap;
import java.util.Map;

public class CloseAccountAgreementP extends BasePresenter<IAgreementView> {


    /**
     * 注销账户时间间隔检测
     */
    public void timeCheck(String email, long userId) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        // A business failure (onResFail) and a transport error (onReqError) both map to
        // onTimeCheckFail, so the view cannot tell them apart.
        ApiClientOther.getInstance().closeAccountTimeCheck(getFragment(), email, userId).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), false) {
            @Override
            protected void onResSuccess(Response<JsonObject> resp) {
                getView().onTimeCheckSuccess();
            }

            @Override
            protected void onResFail(Response<JsonObject> resp) {
                getView().onTimeCheckFail();
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onTimeCheckFail();
            }
        });
    }

    /**
     * 发送注销账号验证邮件
     */
    public void sendDeleteVerifyMail(String email, boolean hasLoading) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        ApiClientOther.getInstance().sendDeleteVerifyMail(getFragment(), email, -1).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), hasLoading, true, false) {
            @Override
            protected void onResSuccess(Response<JsonObject> resp) {
                // The email is placed in the params map under the EMAIL key, so ImgVerifyHelper
                // has the address if it needs to resend after image verification. Its callbacks,
                // not this response, decide whether the view hears success.
                Map<ImgVerifyHelper.ParamsKey, String> params = new HashMap<>();
                params.put(ImgVerifyHelper.ParamsKey.EMAIL, email);
                ImgVerifyHelper.getInstance().CheckAndIfNeedImgVerify(ImgVerifyHelper.ImgVerifyType
                        .SEND_DELETE_VERIFY_MAIL, getFragment(), params, resp, new ImgVerifyHelper.OnSendEmailStateCallback() {
                    @Override
                    public void onSendSuccess() {
                        getView().onSendDeleteVerifyMailSuccess();
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        if (wrActivity != null && wrActivity.get() != null) {
                            // When no error text is given, the generic service-error string is
                            // shown instead. The weak activity reference is checked first so
                            // nothing is shown once the activity is gone.
                            wrActivity.get().getMsgDialog().show(errorMsg == null ? getActivity().getString(R.string.mts_service_error) : errorMsg);
                        }
                        getView().onSendDeleteVerifyMailFail();
                    }

                    @Override
                    public void onCancel() {
                        getView().onSendDeleteVerifyMailFail();
                    }

                    @Override
                    public void onNeedAndHadShowImgVerifyDialog() {

                    }
                });

            }

            @Override
            protected void onResFail(Response<JsonObject> resp) {
                getView().onSendDeleteVerifyMailFail();
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onSendDeleteVerifyMailFail();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (wrActivity != null && wrActivity.get() != null) {
                    if (wrActivity.get().getLoadingDialog() != null && wrActivity.get().getLoadingDialog().isShowing()) {
                        wrActivity.get().getLoadingDialog().dismiss();
                    }
                }
            }
        });
    }

    /**
     * Left empty; requests are started only by the view's explicit calls.
     */
    @Override
    public void load() {

    }
}
