/*
 * Shows the account management screen, first from the locally stored user and then from fresh
 * server data. initViews reads the saved user, stops with a token-expired dialog when it is
 * missing, and otherwise fills the header and buttons through setUserInfoUI. loadData asks
 * UserCenterP for account info, which answers through onGetUserInfo; a non-null result replaces
 * the user field and redraws the same views. Guest, unbound third-party and full accounts each get
 * their own icon, texts and operate-button destination, and the close-account button is shown only
 * for non-guest accounts.
 */
package com.velvibex.overseas.micasdk.ui.usercenter;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.velvibex.overseas.micasdk.ui.closeaccount.CloseAccountNoticeFrag;
import com.velvibex.overseas.micasdk.ui.privacy.ProtocolType;

public class UserCenterFrag extends BaseBindPFragment implements IUserCenterView {
    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private ImageView iv_mts_user_center_icon;
    private TextView tv_mts_account_info_01;
    private TextView tv_mts_account_info_02;
    private Button btn_mts_account_operate;
    private TextView tv_mts_to_user_agreement;
    private TextView tv_mts_to_user_private;
    private Button btn_mts_close_account;

    /**
     * Kept as the concrete presenter type, set in initPresenter, so that loadData can call load on
     * it.
     */
    private UserCenterP userCenterP;

    /**
     * The account currently on screen: set from local storage in initViews, replaced only by a
     * non-null server result, and read again by the operate-button handler at click time.
     */
    private User user;

    @NonNull
    public static UserCenterFrag newInstance(@NonNull BaseActivity activity) {
        // Reuses the fragment already registered in the activity under this class's canonical
        // name, but only if it still has a root view; otherwise a fresh instance is built, so a
        // tagged fragment without a view is never returned.
        UserCenterFrag frag = (UserCenterFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(UserCenterFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new UserCenterFrag();
        }
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_usercenter_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        userCenterP = new UserCenterP();
        return userCenterP;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        iv_mts_user_center_icon = rootView.findViewById(R.id.iv_mts_user_center_icon);
        tv_mts_account_info_01 = rootView.findViewById(R.id.tv_mts_account_info_01);
        tv_mts_account_info_02 = rootView.findViewById(R.id.tv_mts_account_info_02);
        btn_mts_account_operate = rootView.findViewById(R.id.btn_mts_account_operate);
        tv_mts_to_user_agreement = rootView.findViewById(R.id.tv_mts_to_user_agreement);
        tv_mts_to_user_private = rootView.findViewById(R.id.tv_mts_to_user_private);
        btn_mts_close_account = rootView.findViewById(R.id.btn_mts_close_account);

        tv_mts_title_name.setText(R.string.mts_account_management);
        fl_mts_title_back.setVisibility(View.VISIBLE);

        // The saved user is read before any network call, so the screen shows local data straight
        // away.
        user = UserHelper.getInstance().getUser(activity);
        // Without a user or with an empty token the account views are left unfilled, because the
        // return skips setUserInfoUI; logout runs only when the message dialog is cancelled, not
        // when it is shown.
        if (user == null || StringU.isNullOrEmpty(user.getToken())) {
            InterfaceImplHelper.getInstance().newMsgDialog(activity).setDurationMillis(MsgDialog.DURATION_MEDIUM).show(getString(R.string.mts_token_invalid))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LogU.e("账户登录信息已失效，注销当前账户");
                            InterfaceImplHelper.getInstance().normalLogout(activity);
                        }
                    });
            return;
        }

        // Guests get a shorter panel at 87 percent of its layout height; with integer math a
        // height of 600 px becomes 522.
        if (user.isGuest()) {
            LinearLayout ll_mts_user_center = rootView.findViewById(R.id.mts_ll_user_center);
            ViewGroup.LayoutParams lp = ll_mts_user_center.getLayoutParams();
            lp.height = lp.height * 87 / 100;
            ll_mts_user_center.setLayoutParams(lp);
        }

        setUserInfoUI();
    }

    /**
     * Picks one of three looks, checked in the same order as the operate-button handler: guest,
     * then third-party account not yet bound, then full account. user must be non-null here, since
     * it is read before any check.
     */
    private void setUserInfoUI() {
        if (user.isGuest()) {
            btn_mts_account_operate.setText(R.string.mts_bind_email);
            iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_usercenter_guest);
            tv_mts_account_info_01.setText(R.string.mts_usercenter_no_sunborn_welcome);
            tv_mts_account_info_02.setText(user.getAccountName());
        } else if (user.isThirdAndNotBind()) {
            btn_mts_account_operate.setText(R.string.mts_bind_email);
            // The platform string is compared with the enum names; an empty value or an unknown
            // platform falls back to the guest icon, so every path sets the icon.
            if (StringU.isNotNullOrEmpty(user.getThirdPlatform())) {
                if (user.getThirdPlatform().equals(User.ThirdPlatformEnum.Twitter.getName())) {
                    iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_twitter_round);
                } else if (user.getThirdPlatform().equals(User.ThirdPlatformEnum.FACEBOOK.getName())) {
                    iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_facebook_round);
                } else if (user.getThirdPlatform().equals(User.ThirdPlatformEnum.GOOGLE.getName())) {
                    iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_google_round);
                } else {
                    iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_usercenter_guest);
                }
            } else {
                iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_usercenter_guest);
            }
            tv_mts_account_info_01.setText(R.string.mts_usercenter_no_sunborn_welcome);
            tv_mts_account_info_02.setText(user.getAccountName());
        } else {
            // Any account that is neither a guest nor an unbound third-party account is treated as
            // a full account and is offered a password change.
            btn_mts_account_operate.setText(R.string.mts_change_pw);
            iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_sunborn);
            tv_mts_account_info_01.setText(R.string.mts_your_sunborn_account);
            tv_mts_account_info_02.setText(user.getAccountName());
        }

        // Closing the account is offered to every non-guest, including unbound third-party
        // accounts.
        if (user == null || user.isGuest()) {
            btn_mts_close_account.setVisibility(View.GONE);
        } else {
            btn_mts_close_account.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.finishActByUser();
            }
        });

        // The branches read the user field at click time, so after a refresh through onGetUserInfo
        // the destination still matches the label set in setUserInfoUI.
        btn_mts_account_operate.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                if (user.isGuest()) {
                    FoundationActivity.startShow(activity, FragPageEnum.GUEST_BIND_A_NEW_ACCOUNT);
                } else if (user.isThirdAndNotBind()) {
                    FoundationActivity.startShow(activity, FragPageEnum.THIRD_BIND);
                } else {
                    FoundationActivity.startShow(activity, FragPageEnum.CHANGE_PSW);
                }
            }
        });

        // Both legal links open the same full-screen web view and differ only in the protocol type
        // passed.
        tv_mts_to_user_agreement.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(activity, ProtocolType.AGREEMENT_PROTOCOL);
            }
        });

        tv_mts_to_user_private.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(activity, ProtocolType.PRIVACY_PROTOCOL);
            }
        });

        btn_mts_close_account.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The close-account notice is shown inside the SDK's shared container rather than
                // in a new activity.
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID,
                        CloseAccountNoticeFrag.newInstance(activity), true);
            }
        });
    }

    @Override
    protected void loadData() {
        // The result arrives later through onGetUserInfo.
        userCenterP.load();
    }

    @Override
    public void onGetUserInfo(@Nullable User user) {
        // A null result, which the presenter sends on server failure or request error, is ignored
        // so the locally loaded account stays on screen.
        if (user != null) {
            this.user = user;
            setUserInfoUI();
        }
    }
}
