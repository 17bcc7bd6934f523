/*
 * Entry screen of the login flow, offering Twitter, Facebook, Google, guest and account sign-in.
 * Each third-party button checks the network, shows a loading dialog and starts the matching
 * helper. The helper returns an id and token, which the fragment passes to its LoginThirdP
 * presenter. The presenter calls back onThirdLoginSuccess, which reports LOGIN_SUCCESS through the
 * SDK callback and finishes the activity. Guest and account login instead open other pages of
 * FoundationActivity after a short text animation. onActivityResult forwards every activity result
 * to all three helpers, so the third-party flows depend on this fragment receiving those results.
 */
package com.velvibex.overseas.micasdk.ui.login;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.config.enums.ThirdPartParamsKey;
import com.velvibex.overseas.micasdk.custom.tools.TouchFeedbackAnimationTool;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.third.login.FacebookLoginHelper;
import com.velvibex.overseas.micasdk.third.login.GoogleLoginHelper;
import com.velvibex.overseas.micasdk.third.login.TwitterLoginHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class LoginPreFrag extends BaseBindPFragment implements ILoginThirdView {

    /************************************** title **********************************************/
    private TextView tv_mts_title_name;
    /**
     * Close control in the title bar; initViews makes it visible and its click ends the activity
     * as a user exit.
     */
    private FrameLayout fl_mts_title_close;
    //*********************************** 第三方登录 *****************************************/
    private LinearLayout ll_mts_to_twitter_login;
    /**
     * The visible Twitter target is ll_mts_to_twitter_login; this button is only handed to the
     * helper to run the sign-in.
     */
    private TwitterLoginButton twitter_login_btn_mts;//twitter登录按钮
    private LinearLayout ll_mts_to_facebook_login;
    private LinearLayout ll_mts_to_google_login;
    private TextView tv_mts_to_guest_login;
    private LinearLayout ll_mts_to_sunborn_login;

    /**
     * Set in initPresenter and kept so the click callbacks can call the presenter's login methods
     * directly.
     */
    private LoginThirdP loginThirdP;

    /**
     * 获取此页面Frag
     *
     * @param activity 依赖的页面
     */
    public static LoginPreFrag newInstance(@NonNull BaseActivity activity) {
        // Looks for a fragment already registered under the class's canonical name and reuses it
        // only when its view has been built. For example, if none is found, or one is found whose
        // rootView is null, a new instance is returned.
        LoginPreFrag frag = (LoginPreFrag) activity.getSupportFragmentManager().findFragmentByTag(LoginPreFrag.class.getCanonicalName());
        return (frag == null || frag.rootView == null) ? new LoginPreFrag() : frag;
    }

    public static void clearOtherFragThenShow(BaseActivity activity) {
        // The background is set only when the host is a FoundationActivity; other BaseActivity
        // hosts skip this step.
        if (activity != null && activity instanceof FoundationActivity) {
            ((FoundationActivity) activity).setBackground();
        }

        LoginPreFrag loginPreFrag = LoginPreFrag.newInstance(activity);
        // The back stack is cleared before the show call, so after it this fragment is the page
        // left in SDKConfig.CONTAINER_ID.
        activity.fragBackTool.clear(loginPreFrag);
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, loginPreFrag, true);
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_login_pre_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        // The presenter is created here and returned, so the field and the base class refer to the
        // same instance.
        loginThirdP = new LoginThirdP();
        return loginThirdP;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);

        ll_mts_to_twitter_login = rootView.findViewById(R.id.ll_mts_to_twitter_login);
        twitter_login_btn_mts = rootView.findViewById(R.id.twitter_login_btn_mts);
        ll_mts_to_facebook_login = rootView.findViewById(R.id.ll_mts_to_facebook_login);
        ll_mts_to_google_login = rootView.findViewById(R.id.ll_mts_to_google_login);
        tv_mts_to_guest_login = rootView.findViewById(R.id.tv_mts_to_guest_login);
        ll_mts_to_sunborn_login = rootView.findViewById(R.id.ll_mts_to_sunborn_login);

        tv_mts_title_name.setText(R.string.mts_sign_in_with);
        // The close control is made visible here, which the close click listener set up in
        // setViewsEvent relies on.
        fl_mts_title_close.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Closing this screen ends the whole activity instead of stepping back.
                activity.finishActByUser();
            }
        });

        ll_mts_to_twitter_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // The network check comes before the loading dialog, so an offline tap shows only
                // the message.
                if (!NetU.isNetOK(activity)) {
                    activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
                    return;
                }
                activity.getLoadingDialog().show();
                TwitterLoginHelper.getInstance().startTwitterLogin(twitter_login_btn_mts, new TwitterLoginHelper.OnTwitterLoginResultListener() {
                    @Override
                    public void onSuccess(long userId, String token, String secret) {
                        // The result can arrive after the activity is gone; returning early keeps
                        // dialogs and the presenter from being used on a dead activity.
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        // The Twitter user id comes as a long and is turned into a string for the
                        // presenter; token and secret are passed on unchanged.
                        loginThirdP.twitterLogin(String.valueOf(userId), token, secret);
                    }

                    @Override
                    public void onFailed() {
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        // On failure the loading dialog shown before the flow is closed here
                        // before the error message appears.
                        activity.getLoadingDialog().dismiss();
                        activity.getMsgDialog().show(getString(R.string.mts_twitter_sign_in_verify_fail));
                    }
                });
            }
        });

        ll_mts_to_facebook_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                if (!NetU.isNetOK(activity)) {
                    activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
                    return;
                }
                activity.getLoadingDialog().show();
                FacebookLoginHelper.getInstance().startFacebookLogin(activity, new FacebookLoginHelper.OnFacebookResultListener() {
                    @Override
                    public void onSuccess(String userId, String accessToken, long expires) {
                        // Same activity check as for Twitter, since the Facebook result also
                        // arrives asynchronously.
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        // Only userId and accessToken are passed on; the expires value from the
                        // helper is not used.
                        loginThirdP.facebookLogin(userId, accessToken);
                    }

                    @Override
                    public void onCancel() {
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        // Cancel and failure give the same result: the loading dialog closes and
                        // the same verify-fail message is shown.
                        activity.getLoadingDialog().dismiss();
                        activity.getMsgDialog().show(getString(R.string.mts_facebook_sign_in_verify_fail));
                    }

                    @Override
                    public void onFailed() {
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        activity.getLoadingDialog().dismiss();
                        activity.getMsgDialog().show(getString(R.string.mts_facebook_sign_in_verify_fail));
                    }
                });
            }
        });

        ll_mts_to_google_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // The Google client id is read from the init parameters' extended JSON under the
                // GOOGLE_CLIENT_ID key.
                String googleWebClientId = InterfaceImplHelper.getInstance().getValueFromInitParamExtendJson(ThirdPartParamsKey.GOOGLE_CLIENT_ID.getKey());
                // A missing id is treated as an init problem and checked before the network, so a
                // badly set up app never reaches the network check.
                if (StringU.isNullOrEmpty(googleWebClientId)) {
                    activity.getMsgDialog().show(getString(R.string.mts_init_exception_notice));
                    return;
                }
                if (!NetU.isNetOK(activity)) {
                    activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
                    return;
                }
                activity.getLoadingDialog().show();
                // 201 is passed through to the helper as given, together with the activity and
                // client id.
                GoogleLoginHelper.getInstance().startGoogleLogin(activity, googleWebClientId, 201, new GoogleLoginHelper.OnGoogleLoginResultListener() {
                    @Override
                    public void onSuccess(String userId, String email, String idToken) {
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        // Only the user id and id token go to the presenter; the email from Google
                        // is dropped.
                        loginThirdP.googleLogin(userId, idToken);
                    }

                    @Override
                    public void onFailed() {
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        activity.getLoadingDialog().dismiss();
                        activity.getMsgDialog().show(getString(R.string.mts_google_sign_in_verify_fail));
                    }
                });
            }
        });

        tv_mts_to_guest_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // Navigation waits for the scale animation to end, so the tap feedback plays fully
                // before the guest page opens.
                TouchFeedbackAnimationTool.startTextScaleAnim(view, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        FoundationActivity.startShow(activity, FragPageEnum.LOGIN_GUEST);
                    }
                });
            }
        });

        ll_mts_to_sunborn_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                TouchFeedbackAnimationTool.startTextScaleAnim(view, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        // Account login opens its own page in FoundationActivity in the same way,
                        // after the animation ends.
                        FoundationActivity.startShow(activity, FragPageEnum.LOGIN_SUNBORN);
                    }
                });
            }
        });
    }

    @Override
    public void onThirdLoginSuccess(@NonNull User user) {
        // The logged-in user is turned into callback data and reported to the SDK callback before
        // the activity finishes normally.
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    @Override
    public void onThirdLoginFailed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Calling super first keeps the base fragment's handling in place. Each helper then
        // receives every result and decides for itself whether it is one of its own.
        super.onActivityResult(requestCode, resultCode, data);

        GoogleLoginHelper.getInstance().onActivityResultWhenGoogleLoginResult(requestCode, resultCode, data);
        FacebookLoginHelper.getInstance().onActivityResultWhenFacebookLoginResult(requestCode, resultCode, data);
        TwitterLoginHelper.getInstance().onActivityResultWhenTwitterResult(requestCode, resultCode, data);
    }
}
