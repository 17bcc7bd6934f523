/*
 * Register page shown when the device has a guest account. It offers two paths: bind that guest to
 * the new account through GuestBindP, or register alone through RegisterP. newInstance stores the
 * email, password and guest as fragment arguments, and the page reads them back on every use
 * instead of keeping copies. After a network check, each button sends one request. On success the
 * page pushes VerifyEmailFrag with a page type that records which path ran. Fail callbacks are
 * empty, so a failure leaves the page unchanged.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseMultiplePFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.repository.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown at register when a guest account is on the device: bind that guest to the new account
 * (its verification page is GUEST_BIND_A_NEW_WHEN_REGISTER) or register without it.
 */
public class RegisterThenIfNeedBindGuestFrag extends BaseMultiplePFragment implements IRegisterView, IGuestBindView {

    /**
     * Argument keys: newInstance writes them, and account, pw and guest read them.
     */
    private static final String ACCOUNT = "account", PSW = "psw", GUEST = "guest";

    private TextView tv_mts_guest_found;
    private RegisterP registerP;
    private GuestBindP guestBindP;

    /**
     * A reused fragment still gets fresh arguments, so the latest email, password and guest always
     * replace the earlier ones.
     */
    public static RegisterThenIfNeedBindGuestFrag newInstance(BaseActivity activity, String account, String pw, @NonNull User guest) {
        RegisterThenIfNeedBindGuestFrag frag = (RegisterThenIfNeedBindGuestFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(RegisterThenIfNeedBindGuestFrag.class.getCanonicalName());
        if (frag == null) {
            frag = new RegisterThenIfNeedBindGuestFrag();
        }
        Bundle args = new Bundle();
        args.putString(ACCOUNT, account);
        args.putString(PSW, pw);
        // putSerializable requires User to be Serializable; guest() casts the stored value back.
        args.putSerializable(GUEST, guest);
        frag.setArguments(args);
        // A page whose views exist shows the new account now; otherwise initViews does.
        if (frag.rootView != null) {
            frag.showAccount();
        }
        return frag;
    }

    @Override
    public List<BasePresenter> initPresenter() {
        List<BasePresenter> list = new ArrayList<>();
        // The presenters are kept in fields so the click handlers can call them; the returned list
        // is what the base class receives.
        list.add(registerP = new RegisterP());
        list.add(guestBindP = new GuestBindP());
        return list;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_register_then_bind_guest_frag;
    }

    @Override
    protected void initViews() {
        ((TextView) rootView.findViewById(R.id.tv_mts_title_name)).setText(R.string.mts_registration_text);
        rootView.findViewById(R.id.fl_mts_title_back).setVisibility(View.VISIBLE);
        tv_mts_guest_found = rootView.findViewById(R.id.tv_mts_guest_found);
        // This runs only once tv_mts_guest_found is assigned, because showAccount dereferences
        // that view.
        showAccount();
    }

    private void showAccount() {
        // Requires the arguments to be set, which newInstance always does; the email fills the
        // placeholder in mts_register_guest_found.
        tv_mts_guest_found.setText(getString(R.string.mts_register_guest_found, getArguments().getString(ACCOUNT)));
    }

    @Override
    protected void setViewsEvent() {
        rootView.findViewById(R.id.fl_mts_title_back).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Goes back one page through fragBackTool rather than finishing the activity.
                activity.fragBackTool.back();
            }
        });
        rootView.findViewById(R.id.btn_mts_bind_guest).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // When offline, isNetOK shows a message and nothing is sent.
                if (isNetOK()) {
                    // The guest's token, the email and the password go together, so the guest bind
                    // and the new account are made in one request.
                    guestBindP.guestBindaNewAccountRequest(guest().getToken(), account(), pw());
                }
            }
        });
        rootView.findViewById(R.id.btn_mts_register_only).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                if (isNetOK()) {
                    // Passing true gives hasLoading, which RegisterP forwards to ObserverImpl as
                    // its second argument.
                    registerP.registerRequest(account(), pw(), true);
                }
            }
        });
    }

    @Override
    protected void loadData() {
    }

    /**
     * Shows mts_need_check_net_setting in the activity's message dialog and returns false when
     * NetU reports no network.
     */
    private boolean isNetOK() {
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return false;
        }
        return true;
    }

    private String account() {
        return getArguments().getString(ACCOUNT);
    }

    private String pw() {
        return getArguments().getString(PSW);
    }

    private User guest() {
        return (User) getArguments().getSerializable(GUEST);
    }

    private void toVerifyEmail(UserAccountChangePageType type, User guest) {
        // Both paths hand the stored email and password on to VerifyEmailFrag.
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, VerifyEmailFrag.newInstance(activity, type, account(), pw(), guest), true);
    }

    @Override
    public void onGuestBindANewSuccess() {
        // The guest goes along so the verification page knows which guest is being bound.
        toVerifyEmail(UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER, guest());
    }

    @Override
    public void onRegisterSuccess() {
        // No guest is passed, because this is a plain register.
        toVerifyEmail(UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER, null);
    }

    /**
     * The page does nothing on failure.
     */
    @Override
    public void onGuestBindANewFail() {
    }

    @Override
    public void onRegisterFail() {
    }

    /**
     * This page sends only the new-account bind and the register request, so this callback and the
     * ones below are never triggered by it and are left empty.
     */
    @Override
    public void onGuestBindExistSuccess() {
    }

    @Override
    public void onGuestBindExistFail() {
    }

    @Override
    public void onRegisterEmailResendSuccess() {
    }

    @Override
    public void onRegisterEmailResendFail() {
    }

    @Override
    public void onIsGuestExist(User guest) {
    }

    @Override
    public void onIsGuestNotExist() {
    }
}
