package com.velvibex.overseas.micasdk.repository.http.response;

import androidx.annotation.NonNull;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;

import java.lang.ref.WeakReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Routes a server reply: onResSuccess when it succeeded, onResFail otherwise, onReqError when the
 * request itself failed. hasLoading shows the activity's loading dialog while the request runs;
 * isShowFailMsg shows the server's message of a failed reply; isShowErrorMsg shows the network
 * message of a failed request.
 */
public abstract class ObserverImpl<T extends Response<?>> implements Observer<T> {
    /**
     * A frozen account's reply carries data its caller shows in its own dialog.
     */
    public static final int CODE_FROZEN = 10011;

    protected WeakReference<BaseActivity> wrActivity;
    private final boolean hasLoading;
    private final boolean isShowFailMsg;
    private final boolean isShowErrorMsg;
    /**
     * The loading dialog is shared by the activity, so only the observer that showed it hides it,
     * and only once: a request started from onResSuccess keeps its own dialog up.
     */
    private boolean isLoadingShownHere;

    public ObserverImpl(BaseActivity activity) {
        this(activity, true);
    }

    public ObserverImpl(BaseActivity activity, boolean hasLoading) {
        this(activity, hasLoading, true);
    }

    public ObserverImpl(BaseActivity activity, boolean hasLoading, boolean isShowFailMsg) {
        this(activity, hasLoading, isShowFailMsg, true);
    }

    public ObserverImpl(BaseActivity activity, boolean hasLoading, boolean isShowFailMsg, boolean isShowErrorMsg) {
        this.wrActivity = new WeakReference<>(activity);
        this.hasLoading = hasLoading;
        this.isShowFailMsg = isShowFailMsg;
        this.isShowErrorMsg = isShowErrorMsg;
    }

    protected abstract void onResSuccess(T res);

    protected abstract void onResFail(T res);

    protected abstract void onReqError(Throwable e);

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        BaseActivity activity = wrActivity.get();
        if (hasLoading && ActivityU.isActivityValid(activity) && activity.getLoadingDialog() != null) {
            activity.getLoadingDialog().show();
            isLoadingShownHere = true;
        }
    }

    @Override
    public void onNext(@NonNull T res) {
        dismissLoading();
        if (res.isSuccess()) {
            onResSuccess(res);
            return;
        }
        LogU.e("request fail, code = " + res.getCode() + " ; msg = " + res.getMsg());
        if (isShowFailMsg && res.getCode() != CODE_FROZEN) {
            showMsg(StringU.isNotNullOrEmpty(res.getMsg()) ? res.getMsg() : null, R.string.mts_service_error);
        }
        onResFail(res);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        dismissLoading();
        LogU.e("request error, e = " + e.getMessage());
        if (isShowErrorMsg) {
            showMsg(null, R.string.mts_need_check_net_setting);
        }
        onReqError(e);
    }

    @Override
    public void onComplete() {
        dismissLoading();
    }

    private void dismissLoading() {
        BaseActivity activity = wrActivity.get();
        if (!isLoadingShownHere || activity == null || activity.getLoadingDialog() == null)
            return;
        isLoadingShownHere = false;
        activity.getLoadingDialog().dismiss();
    }

    private void showMsg(String msg, int defaultMsgId) {
        BaseActivity activity = wrActivity.get();
        if (!ActivityU.isActivityValid(activity))
            return;
        activity.getMsgDialog().show(msg != null ? msg : activity.getString(defaultMsgId));
    }
}
