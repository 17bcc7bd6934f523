/*
 * Shows the saved account's name and schedules one token login on the main looper after
 * AUTO_LOGIN_DELAY_MS. The pending task is the page's shared state. Switching account or
 * destroying the page removes it, so no login starts after the user leaves. AutoLoginP reports
 * through onLoginSuccess, which tells the game LOGIN_SUCCESS with the user's data and finishes the
 * activity, or through onLoginFailed, which shows the pre-login page.
 */
package com.velvibex.overseas.micasdk.ui.login;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;

/**
 * Auto-login page (AUTO_LOGIN): shows the saved account and logs it in with its token after a
 * short wait, during which "switch account" leads to the pre-login page instead.
 */
public class AutoLoginFrag extends BaseBindPFragment implements ILoginView {

    /**
     * The wait, in milliseconds, during which the user can still switch account.
     */
    private static final long AUTO_LOGIN_DELAY_MS = 2000;

    private TextView tv_mts_title_name;
    private TextView tv_mts_auto_login_account;
    private TextView tv_mts_switch_account;

    private AutoLoginP autoLoginP;
    /**
     * Main looper, so the login starts on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable kept in a field: removeCallbacks only matches this exact object, so a fresh
     * lambda could not be cancelled. It reads autoLoginP when it runs, not when it is created.
     */
    private final Runnable tokenLoginTask = () -> autoLoginP.tokenLogin();

    public static AutoLoginFrag newInstance(@NonNull BaseActivity activity) {
        AutoLoginFrag frag = (AutoLoginFrag) activity.getSupportFragmentManager().findFragmentByTag(AutoLoginFrag.class.getCanonicalName());
        return (frag == null || frag.rootView == null) ? new AutoLoginFrag() : frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_auto_login_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        autoLoginP = new AutoLoginP();
        return autoLoginP;
    }

    @Override
    protected void initViews() {
        if (activity instanceof FoundationActivity) {
            ((FoundationActivity) activity).setBackground();
        }
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_auto_login_account = rootView.findViewById(R.id.tv_mts_auto_login_account);
        tv_mts_switch_account = rootView.findViewById(R.id.tv_mts_switch_account);

        tv_mts_title_name.setText(R.string.mts_auto_login_title);
        User user = UserHelper.getInstance().getUser(activity);
        // Name fallback: account name, then third platform, then the guest text. E.g. an empty
        // name with third platform "X" shows "X"; no saved user shows the guest text.
        String name = user == null ? "" : user.getAccountNameMaybeEmpty();
        if (StringU.isNullOrEmpty(name) && user != null) {
            name = user.getThirdPlatform();
        }
        tv_mts_auto_login_account.setText(StringU.isNullOrEmpty(name) ? getString(R.string.mts_auto_login_guest) : name);
    }

    @Override
    protected void setViewsEvent() {
        tv_mts_switch_account.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Cancelled first so the delayed login cannot fire after the pre-login page is up.
                mainHandler.removeCallbacks(tokenLoginTask);
                LoginPreFrag.clearOtherFragThenShow(activity);
            }
        });
    }

    @Override
    protected void loadData() {
        // Starts the countdown; the request itself is only sent when the task runs.
        mainHandler.postDelayed(tokenLoginTask, AUTO_LOGIN_DELAY_MS);
    }

    @Override
    public void onDestroy() {
        // Removes the task so it cannot run against a destroyed page.
        mainHandler.removeCallbacks(tokenLoginTask);
        super.onDestroy();
    }

    @Override
    public void onLoginSuccess(@NonNull User user) {
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    // The saved login no longer works (the server's message is shown): the user picks another way.
    @Override
    public void onLoginFailed() {
        // Late failures on a finished activity are ignored.
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        LoginPreFrag.clearOtherFragThenShow(activity);
    }
}
