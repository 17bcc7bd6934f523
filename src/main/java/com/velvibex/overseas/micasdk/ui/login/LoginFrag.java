/*
 * Runs the email sign-in screen together with its Twitter, Facebook and Google sign-in entries.
 * initPresenter creates the two presenters, initViews binds the widgets and pre-fills the account
 * field, and setViewsEvent wires every click. Email input is checked locally before LoginP
 * receives it, while each third-party flow passes its credentials to LoginThirdP. Either presenter
 * answers through the ILoginView or ILoginThirdView callbacks, which on success report
 * LOGIN_SUCCESS to the SDK callback and finish the activity. A lazily built popup lists remembered
 * accounts, and onActivityResult forwards sign-in results to the three third-party helpers.
 */
package com.velvibex.overseas.micasdk.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.PxDpU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.decoration.RVDecoration;
import com.velvibex.baselib.view.tool.InputFilterSpace;
import com.velvibex.baselib.view.tool.PopupWindowHelper;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseMultiplePFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.enums.ThirdPartParamsKey;
import com.velvibex.overseas.micasdk.custom.tools.RvFastScroller;
import com.velvibex.overseas.micasdk.custom.tools.TouchFeedbackAnimationTool;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.third.login.FacebookLoginHelper;
import com.velvibex.overseas.micasdk.third.login.GoogleLoginHelper;
import com.velvibex.overseas.micasdk.third.login.TwitterLoginHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.velvibex.overseas.micasdk.ui.login.adapter.RememberedAccountRVAdapter;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.ArrayList;
import java.util.List;

public class LoginFrag extends BaseMultiplePFragment implements ILoginThirdView, ILoginView {

    /**
     * Both presenters are assigned only in initPresenter, so these fields stay null until the base
     * class has called it.
     */
    private LoginP loginP;
    private LoginThirdP loginThirdP;

    private TextView tv_mts_title_name; // 标题；
    private FrameLayout fl_mts_title_back; // 标题返回的地方；
    private TextView tv_mts_warning; //警告提示用户；
    private RelativeLayout rl_mts_account_area; // 账号区域；

    private EditText edt_mts_account; //用户输入的邮箱账号；
    private FrameLayout fl_mts_to_show_remembered_account; //点击显示记住的账号；
    private EditText edt_mts_pw; // 用户输入的账号密码；
    private FrameLayout fl_mts_to_see_pw; //点击眼睛；
    private ImageView iv_mts_yes_or_no_see_pw; //根据点击展示睁眼和闭眼；
    private TextView tv_mts_to_forget_pw; // 忘记密码；
    private Button btn_mts_login; // 登陆；
    private TextView tv_mts_to_register_sunborn;  // 注册账号；
    private LinearLayout ll_mts_to_twitter_login;  // Twitter登陆入口；
    private TwitterLoginButton twitter_login_btn_mts; // 隐藏Twitter登陆入口；
    private LinearLayout ll_mts_to_facebook_login; // FB登陆入口；
    private LinearLayout ll_mts_to_google_login; // Google登陆入口；

    /**
     * Starts false, so the first tap on the eye area switches the password to plain text and the
     * next tap masks it again.
     */
    private boolean isShowPw = false; // 是否显示密码；
    /**
     * Added in raw pixels, without dp conversion, to the account area's width when the popup is
     * first built; an area 600 px wide gives a popup 604 px wide.
     */
    private static final int BG_TRANS_SPACE = 4; // popup宽度的额外间距；
    /**
     * Static, so every instance shares one main-thread handler; it carries the 50 ms delays before
     * email login and before showing the popup.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()); // 主线程的Handler对象；
    /**
     * Created on the first popup request and never reset to null here, so the width and the list
     * data set on that first request are reused for every later showing.
     */
    private PopupWindowHelper popupWindowHelper; // 记住的用户名列表的popup；

    /**
     * 构造方法；
     */
    public LoginFrag() {
    }

    /**
     * 获取LoginFrag实例的方法；
     */
    @NonNull
    public static LoginFrag newInstance(@NonNull BaseActivity act) {
        // 通过FragmentManager查找已有的LoginFrag实例；
        LoginFrag frag = (LoginFrag) act.getSupportFragmentManager()
                .findFragmentByTag(LoginFrag.class.getCanonicalName());
        // An existing fragment is reused only if its rootView was already built; a fragment found
        // by tag whose view was never created is replaced by a fresh instance.
        return (frag == null || frag.rootView == null) ? new LoginFrag() : frag;
    }

    //============================  复写父类方法 ============================

    @Override
    public List<BasePresenter> initPresenter() {
        // The returned list hands both presenters to the base class, which uses it to manage them;
        // the fields keep direct references for the click handlers and callbacks.
        loginP = new LoginP();
        loginThirdP = new LoginThirdP();
        List<BasePresenter> list = new ArrayList<>();
        list.add(loginP);
        list.add(loginThirdP);
        return list;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_login_sunborn_frag;
    }

    @Override
    protected void initViews() {
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_warning = rootView.findViewById(R.id.tv_mts_warning);
        rl_mts_account_area = rootView.findViewById(R.id.rl_mts_account_area);
        edt_mts_account = rootView.findViewById(R.id.edt_mts_account);
        fl_mts_to_show_remembered_account = rootView.findViewById(R.id.fl_mts_to_show_remembered_account);
        edt_mts_pw = rootView.findViewById(R.id.edt_mts_pw);
        fl_mts_to_see_pw = rootView.findViewById(R.id.fl_mts_to_see_pw);
        iv_mts_yes_or_no_see_pw = rootView.findViewById(R.id.iv_mts_yes_or_no_see_pw);
        tv_mts_to_forget_pw = rootView.findViewById(R.id.tv_mts_to_forget_pw);
        btn_mts_login = rootView.findViewById(R.id.btn_mts_login);
        tv_mts_to_register_sunborn = rootView.findViewById(R.id.tv_mts_to_register_sunborn);
        ll_mts_to_twitter_login = rootView.findViewById(R.id.ll_mts_to_twitter_login);
        twitter_login_btn_mts = rootView.findViewById(R.id.twitter_login_btn_mts);
        ll_mts_to_facebook_login = rootView.findViewById(R.id.ll_mts_to_facebook_login);
        ll_mts_to_google_login = rootView.findViewById(R.id.ll_mts_to_google_login);

        tv_mts_title_name.setText(R.string.mts_sunborn_id);
        fl_mts_title_back.setVisibility(View.VISIBLE);

        // Pre-fills the account field with the first remembered user's email; with a null or empty
        // list the field keeps its layout default.
        List<User> users = UserHelper.getInstance().getUserList(activity);
        if (users != null && !users.isEmpty()) {
            User user = users.get(0);
            edt_mts_account.setText(user.getEmail());
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void setViewsEvent() {

        // 返回按钮；
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.back();
            }
        });

        // 记住的账号区域；
        fl_mts_to_show_remembered_account.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                showRememberAccountPopup();
            }
        });

        // 是否显示密码区域；
        fl_mts_to_see_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the transformation method can move the cursor, so the position is saved
                // here and restored after the switch.
                int selectionStart = edt_mts_pw.getSelectionStart();
                isShowPw = !isShowPw;
                iv_mts_yes_or_no_see_pw.setImageResource(isShowPw ? R.drawable.mts_ic_see_pw_yes : R.drawable.mts_ic_see_pw_no);
                if (isShowPw) {
                    // This method shows the characters as typed; only the password method masks
                    // them.
                    edt_mts_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edt_mts_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                edt_mts_pw.setSelection(selectionStart);
            }
        });

        // 忘记密码入口；
        tv_mts_to_forget_pw.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        FoundationActivity.startShow(activity, FragPageEnum.FORGET_PSW);
                    }
                });
            }
        });

        // 注册入口；
        tv_mts_to_register_sunborn.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        FoundationActivity.startShow(activity, FragPageEnum.REGISTER);
                    }
                });
            }
        });

        // 登陆的点击；
        btn_mts_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                SoftKeyboardU.hideSoftKeyboard(activity);
                // Login runs 50 ms after the keyboard is asked to hide, posted on the shared main
                // handler.
                mainHandler.postDelayed(() -> emailLogin(), 50);
            }
        });

        // 推特登陆的点击；
        ll_mts_to_twitter_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The network is checked before the loading dialog appears, so an offline tap
                // shows only the message dialog and nothing needs dismissing.
                if (!NetU.isNetOK(activity)) {
                    activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
                    return;
                }
                activity.getLoadingDialog().show();
                TwitterLoginHelper.getInstance().startTwitterLogin(twitter_login_btn_mts, new TwitterLoginHelper.OnTwitterLoginResultListener() {
                    @Override
                    public void onSuccess(long uId, String token, String secret) {
                        // Every callback returns early if the activity is no longer valid; on
                        // success the loading dialog is left showing while LoginThirdP handles the
                        // credentials, and only the failure branch dismisses it here.
                        if (!ActivityU.isActivityValid(activity)) return;
                        loginThirdP.twitterLogin(String.valueOf(uId), token, secret);
                    }

                    @Override
                    public void onFailed() {
                        if (!ActivityU.isActivityValid(activity)) return;
                        activity.getLoadingDialog().dismiss();
                        activity.getMsgDialog().show(getString(R.string.mts_twitter_sign_in_verify_fail));
                    }
                });
            }
        });

        // FB登陆的点击；
        ll_mts_to_facebook_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                if (!NetU.isNetOK(activity)) {
                    activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
                    return;
                }
                activity.getLoadingDialog().show();
                // Cancel and failure are handled alike: both close the loading dialog and show the
                // same Facebook verification message.
                FacebookLoginHelper.getInstance().startFacebookLogin(activity, new FacebookLoginHelper.OnFacebookResultListener() {
                    @Override
                    public void onSuccess(String userId, String accessToken, long expiration) {
                        if (!ActivityU.isActivityValid(activity)) return;
                        loginThirdP.facebookLogin(userId, accessToken);
                    }

                    @Override
                    public void onCancel() {
                        if (!ActivityU.isActivityValid(activity)) return;
                        activity.getLoadingDialog().dismiss();
                        activity.getMsgDialog().show(getString(R.string.mts_facebook_sign_in_verify_fail));
                    }

                    @Override
                    public void onFailed() {
                        if (!ActivityU.isActivityValid(activity)) return;
                        activity.getLoadingDialog().dismiss();
                        activity.getMsgDialog().show(getString(R.string.mts_facebook_sign_in_verify_fail));
                    }
                });
            }
        });

        // Google登陆的点击；
        ll_mts_to_google_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The Google client id comes from the extended JSON given at SDK init; if it is
                // missing or empty the init-exception notice is shown, and this check runs before
                // the network check.
                String gClientId = InterfaceImplHelper.getInstance().getValueFromInitParamExtendJson(ThirdPartParamsKey.GOOGLE_CLIENT_ID.getKey());
                if (StringU.isNullOrEmpty(gClientId)) {
                    activity.getMsgDialog().show(getString(R.string.mts_init_exception_notice));
                    return;
                }
                if (!NetU.isNetOK(activity)) {
                    activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
                    return;
                }
                activity.getLoadingDialog().show();
                // 201 is the request code for the Google flow; its result comes back through
                // onActivityResult.
                GoogleLoginHelper.getInstance().startGoogleLogin(activity, gClientId, 201, new GoogleLoginHelper.OnGoogleLoginResultListener() {
                    @Override
                    public void onSuccess(String id, String email, String idToken) {
                        if (!ActivityU.isActivityValid(activity)) return;
                        // Of the three values, only id and idToken are sent and the email is
                        // ignored.
                        loginThirdP.googleLogin(id, idToken);
                    }

                    @Override
                    public void onFailed() {
                        if (!ActivityU.isActivityValid(activity)) return;
                        activity.getLoadingDialog().dismiss();
                        activity.getMsgDialog().show(getString(R.string.mts_google_sign_in_verify_fail));
                    }
                });
            }
        });

        // edittext输入框的空格过滤器；
        edt_mts_account.setFilters(new InputFilter[]{new InputFilterSpace()});
        edt_mts_pw.setFilters(new InputFilter[]{new InputFilterSpace()});
    }


    //============================  自己定义的方法 ============================


    /**
     * 邮箱登陆；
     */
    private void emailLogin() {
        // 检查网络；
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        // 获取用户输入；
        String email = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        // 判断输入的账号和密码是否符合规则；
        if (StringU.isNullOrEmpty(email)) {
            setTextViewWarning(R.string.mts_email_empty_notice);
            return;
        }
        if (!StringU.isEmail(email)) {
            setTextViewWarning(R.string.mts_email_or_psw_format_error);
            return;
        }
        if (StringU.isNullOrEmpty(pw)) {
            setTextViewWarning(R.string.mts_please_enter_password);
            return;
        }
        if (!StringU.isPassword(pw)) {
            setTextViewWarning(R.string.mts_email_or_psw_format_error);
            return;
        }
        clearTextViewWarning();

        // 走登陆逻辑；
        loginP.emailLogin(email, pw);
    }

    // ILoginView接口回调；
    @Override
    public void onLoginSuccess(@NonNull User user) {
        // Hands the logged-in user to the host through the SDK callback before the activity
        // finishes; onThirdLoginSuccess below does the same for third-party logins.
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    // ILoginView接口回调；
    @Override
    public void onLoginFailed() { }

    // ILoginThirdView接口回调；
    @Override
    public void onThirdLoginSuccess(@NonNull User user) {
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    // ILoginThirdView接口回调；
    @Override
    public void onThirdLoginFailed() { }

    /**
     * 显示用户记住的账号名列表；
     */
    private void showRememberAccountPopup() {
        // The keyboard is hidden first and the popup is built and shown 50 ms later, so it is
        // positioned against the account area after the layout settles.
        SoftKeyboardU.hideSoftKeyboard(activity);
        // 延迟显示，让键盘收回；避免对位出问题；
        mainHandler.postDelayed(() -> {
            initRememberAccountPopupView();
            setRememberAccountPopupData();
            // Still null only if initRememberAccountPopupView failed to create the helper; the
            // call is then logged and nothing is shown.
            if (popupWindowHelper == null) {
                LogU.e("RememberAccountPopup is null");
                return;
            }
            // The popup's height is set to wrap its content at show time, although it was built
            // with a 97 dp height.
            popupWindowHelper.showPopup(WindowManager.LayoutParams.WRAP_CONTENT);
        }, 50);
    }

    /**
     * 隐藏用户记住的账号名列表；
     */
    private void dismissRememberAccountPopup() {
        // Null-safe, because onPause and list clicks can arrive before any popup was ever built.
        if (popupWindowHelper == null) return;
        popupWindowHelper.dismissPopup();
    }

    /**
     * 初始化，用户记住的账号名列表；
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void initRememberAccountPopupView() {
        if (popupWindowHelper == null) {
            popupWindowHelper = new PopupWindowHelper();
            // Anchored to the account area and sized from its current width, which is only
            // meaningful once that view has been laid out; the fixed 97 dp is converted to pixels.
            popupWindowHelper.initPopup(
                    rl_mts_account_area, R.layout.mts_popup_remembered_account,
                    getResources().getDrawable(R.drawable.mts_bg_remembered_account_popup),
                    rl_mts_account_area.getWidth() + BG_TRANS_SPACE, PxDpU.dip2px(97f));
        }
    }

    /**
     * 设置用户记住的账号名列表数据；
     */
    private void setRememberAccountPopupData() {
        if (popupWindowHelper == null) { initRememberAccountPopupView(); return; }
        View popView = popupWindowHelper.getPopupWindow().getContentView();
        RecyclerView rv_remember_account = popView.findViewById(R.id.rv_remember_account);
        // An adapter already present means the list was filled on an earlier showing, so it is
        // loaded once per popup and later changes to the remembered users are not picked up.
        if (rv_remember_account.getAdapter() != null) return;
        rv_remember_account.setLayoutManager(new LinearLayoutManager(activity));
        rv_remember_account.setHasFixedSize(true);
        rv_remember_account.addItemDecoration(new RVDecoration(activity, 0.5f,
                getResources().getColor(R.color.mts_edit_row_divider)));
        rv_remember_account.setNestedScrollingEnabled(false);
        List<User> users = UserHelper.getInstance().getUserList(activity);
        RememberedAccountRVAdapter adapter = new RememberedAccountRVAdapter(activity, users);
        adapter.setOnItemClick((position, itemView, bean) -> {
            String account = bean.getEmail();
            // The password is cleared only when a different account is picked; choosing the
            // account already typed keeps what the user entered.
            if (!edt_mts_account.getText().toString().equals(account)) {
                edt_mts_pw.setText("");
            }
            edt_mts_account.setText(account);
            dismissRememberAccountPopup();
        });
        rv_remember_account.setAdapter(adapter);
        // Attached once, together with the adapter, because the early return above keeps later
        // showings from reaching this line.
        bindFastScroller(rv_remember_account);
    }

    /**
     * 绑定快速滚动器RvFastScroller；
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void bindFastScroller(RecyclerView rv) {
        StateListDrawable verticalThumbDrawable = (StateListDrawable)
                getResources().getDrawable(R.drawable.mts_rv_ver_thumb_sel);
        Drawable verticalTrackDrawable = getResources().getDrawable(R.drawable.mts_rv_ver_track);
        StateListDrawable horizontalThumbDrawable = (StateListDrawable)
                getResources().getDrawable(R.drawable.mts_rv_ver_thumb_sel);
        Drawable horizontalTrackDrawable = getResources().getDrawable(R.drawable.mts_rv_ver_track);
        // Only the vertical thumb gets a size, 2 dp wide with an 8 dp minimum height; the
        // horizontal sizes are 0.
        int verticalThumbWidth = PxDpU.dip2px(2f);
        int verticalMinThumbHeight = PxDpU.dip2px(8f);
        int horizontalThumbHeight = 0;
        int horizontalMinThumbWidth = 0;
        new RvFastScroller(
                rv, verticalThumbDrawable, verticalTrackDrawable,
                horizontalThumbDrawable, horizontalTrackDrawable,
                verticalThumbWidth,
                verticalMinThumbHeight,
                horizontalThumbHeight,
                horizontalMinThumbWidth);
    }

    /**
     * 清空警告提示;
     */
    private void clearTextViewWarning() {
        tv_mts_warning.setText("");
    }

    /**
     * 设置警告提示的内容;
     */
    private void setTextViewWarning(@StringRes int rId) {
        // Overload taking a string resource id; the overload below takes literal text.
        tv_mts_warning.setText(rId);
    }

    /**
     * 设置警告提示的内容;
     */
    private void setTextViewWarning(String value) {
        tv_mts_warning.setText(value);
    }

    // 页面暂停时关闭记住的账号列表；
    @Override
    public void onPause() {
        super.onPause();
        // Closes the remembered-account popup so it does not remain over the screen while the page
        // is paused.
        dismissRememberAccountPopup();
    }

    /**
     * 回调处理Google,Facebook和Twitter三方登陆；
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result is handed to all three helpers along with its request code; the Google flow
        // was started with code 201.
        super.onActivityResult(requestCode, resultCode, data);
        // Google登陆结果回调；
        GoogleLoginHelper.getInstance().onActivityResultWhenGoogleLoginResult(requestCode, resultCode, data);
        // Facebook登陆结果回调；
        FacebookLoginHelper.getInstance().onActivityResultWhenFacebookLoginResult(requestCode, resultCode, data);
        // Twitter登陆结果回调；
        TwitterLoginHelper.getInstance().onActivityResultWhenTwitterResult(requestCode, resultCode, data);
    }
}
