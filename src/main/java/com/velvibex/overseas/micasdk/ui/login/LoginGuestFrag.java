/*
 * Shows a guest-login button under a header with a back button. The button asks LoginGuestP for a
 * guest login, and the presenter answers through onGuestLoginSuccess or onGuestLoginFailed.
 * Success tells the game LOGIN_SUCCESS with the user's data and finishes the activity. Failure
 * leaves the page as it is so the user can try again. Back goes through the activity's
 * fragBackTool rather than closing the activity, returning to the earlier login page.
 */
package com.velvibex.overseas.micasdk.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;

/**
 * Guest login page (LOGIN_GUEST): one guest account per device, through loginGuestP.
 */
public class LoginGuestFrag extends BaseBindPFragment implements ILoginGuestView {

    private TextView tv_mts_title_name;
    private FrameLayout fl_mts_title_back;
    private Button btn_mts_guest_login;

    private LoginGuestP loginGuestP;

    public static LoginGuestFrag newInstance(@NonNull BaseActivity activity) {
        // Reuses the fragment tagged with its canonical class name only when its view exists;
        // otherwise a fresh page is made.
        LoginGuestFrag frag = (LoginGuestFrag) activity.getSupportFragmentManager().findFragmentByTag(LoginGuestFrag.class.getCanonicalName());
        return (frag == null || frag.rootView == null) ? new LoginGuestFrag() : frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_login_guest_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        // Kept in a field so the button's click reaches the same presenter the base class holds.
        loginGuestP = new LoginGuestP();
        return loginGuestP;
    }

    @Override
    protected void initViews() {
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        btn_mts_guest_login = rootView.findViewById(R.id.btn_mts_guest_login);

        tv_mts_title_name.setText(R.string.mts_guest_login_text);
        // The back button is made visible so the user can return to the earlier page.
        fl_mts_title_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.back();
            }
        });

        btn_mts_guest_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Each tap sends the request; the result comes back through the two callbacks
                // below.
                loginGuestP.guestLogin();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onGuestLoginSuccess(User user) {
        // The game hears of the login before the activity closes.
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    // ObserverImpl has shown the reason; the page stays for another try.
    @Override
    public void onGuestLoginFailed() {
    }
}
