/*
 * Runs six account screens (registration, forgot password, change password, guest binding to a new
 * or an existing email, and third-party binding) on one layout, with UserAccountChangePageType
 * choosing which one. The type comes either from the fragment arguments in initViews or from a
 * direct resetUIByType call; that call clears the input and shows or hides the account field,
 * password field and bind link. Text watchers recompute whether submit is enabled. Submit hides
 * the keyboard, waits 50 ms, checks the network, validates through isUserInputOK and calls one of
 * four presenters. Their view-interface callbacks then open a verify-email or guest-bind fragment,
 * show a notice dialog, or go back.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.tool.InputFilterSpace;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseMultiplePFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.cs.custom.notify.LoadingDialog;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.overseas.micasdk.custom.notify.RestPwEmailNoticeDialog;
import com.velvibex.overseas.micasdk.custom.tools.TouchFeedbackAnimationTool;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.velvibex.overseas.micasdk.ui.privacy.ProtocolType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the four presenter view interfaces, so every presenter result lands in this fragment.
 * Several callbacks read the current field text rather than the values that were submitted, so the
 * fields must not be cleared while a request is in flight.
 */
public class UserAccountChangeFrag extends BaseMultiplePFragment
        implements IChangeOrForgetPswView, IGuestBindView, IRegisterView, IThirdAccountBindView {

    /**
     * Bundle key under which newInstance stores the page type and initViews reads it back.
     */
    private static final String PAGE_TYPE = "page_type";

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private TextView tv_mts_warning;

    private FrameLayout fl_mts_account_area;
    private EditText edt_mts_account;
    private RelativeLayout rl_mts_psw_area;
    private EditText edt_mts_pw;
    private FrameLayout fl_mts_to_see_pw;
    private ImageView iv_mts_yes_or_no_see_pw;

    private Button btn_mts_submit;
    private TextView tv_mts_bind_a_exist_account;
    private Space space_mts_if_bind_a_exist_account_gone;

    private LinearLayout ll_mts_register_agree_user_private;
    private LinearLayout ll_mts_is_agree_user_private;
    private ImageView iv_mts_is_agree;
    private TextView tv_mts_to_user_agreement;
    private TextView tv_mts_to_user_private;

    private RegisterP                    registerP;
    private ChangeOrForgetP              changeOrForgetP;
    private GuestBindP                   guestBindP;
    private ThirdAccountBindP            thirdAccountBindP;
    private LoadingDialog                loadingDialogForIsGuestExistAndRegister;
    private RestPwEmailNoticeDialog      restPwEmailNoticeDialog;

    /**
     * Default type, used until resetUIByType runs and when the arguments carry no type.
     */
    private UserAccountChangePageType pageType = UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;

    /**
     * isShowPw must match both the eye icon and the password masking; resetUIByType and the eye
     * listener set all three together.
     */
    private boolean isShowPw          = false;
    /**
     * Flipped by the agreement row; it is only consulted when isUserInputOK is called with its
     * third flag set.
     */
    private boolean isAgreeUserPrivate = false;


    /**
     * Returns the type most recently applied by resetUIByType, or the register default before any
     * call.
     */
    public UserAccountChangePageType getPageType() {
        return pageType;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_user_account_change_frag;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_warning    = rootView.findViewById(R.id.tv_mts_warning);

        fl_mts_account_area = rootView.findViewById(R.id.fl_mts_account_area);
        edt_mts_account = rootView.findViewById(R.id.edt_mts_account);
        rl_mts_psw_area = rootView.findViewById(R.id.rl_mts_psw_area);
        edt_mts_pw = rootView.findViewById(R.id.edt_mts_pw);
        fl_mts_to_see_pw = rootView.findViewById(R.id.fl_mts_to_see_pw);
        iv_mts_yes_or_no_see_pw = rootView.findViewById(R.id.iv_mts_yes_or_no_see_pw);

        // The submit button is bound to the register-and-login id, but each set*UI method replaces
        // its text.
        btn_mts_submit = rootView.findViewById(R.id.btn_mts_register_and_login);
        tv_mts_bind_a_exist_account = rootView.findViewById(R.id.tv_mts_bind_a_exist_account);
        space_mts_if_bind_a_exist_account_gone = rootView.findViewById(R.id.space_mts_if_bind_a_exist_account_gone);

        ll_mts_register_agree_user_private = rootView.findViewById(R.id.ll_mts_register_agree_user_private);
        ll_mts_is_agree_user_private = rootView.findViewById(R.id.ll_mts_is_agree_user_private);
        iv_mts_is_agree = rootView.findViewById(R.id.iv_mts_is_agree);
        tv_mts_to_user_agreement = rootView.findViewById(R.id.tv_mts_to_user_agreement);
        tv_mts_to_user_private = rootView.findViewById(R.id.tv_mts_to_user_private);

        fl_mts_title_back.setVisibility(View.VISIBLE);

        // getArguments() must be non-null here, because getSerializable is called on it directly;
        // newInstance always supplies a bundle. A bundle without the key falls back to the
        // register screen.
        Serializable serializable = getArguments().getSerializable(PAGE_TYPE);
        if (serializable != null) {
            resetUIByType((UserAccountChangePageType) serializable);
        }else {
            resetUIByType(UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER);
        }
    }

    /**
     * Looks up a fragment tagged with this class's canonical name. If that fragment already has
     * its views, it is switched to the new type in place. Otherwise a fresh instance is created,
     * and initViews applies the type from the bundle. Both paths get a new bundle, so a later
     * initViews sees the latest type.
     */
    public static UserAccountChangeFrag newInstance(BaseActivity activity, @NonNull UserAccountChangePageType pageType) {

        UserAccountChangeFrag frag = (UserAccountChangeFrag) activity.getSupportFragmentManager().findFragmentByTag(UserAccountChangeFrag.class.getCanonicalName());
        if (frag != null && frag.rootView != null) {
            frag.resetUIByType(pageType);

        } else {
            frag = new UserAccountChangeFrag();
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(PAGE_TYPE, pageType);

        frag.setArguments(bundle);
        return frag;
    }

    /**
     * pageType is assigned before the fields are cleared. Clearing fires the text watchers, and
     * judgeSubmitIsCanClick must see the new type. Text, warning, agreement, eye icon and password
     * masking return to their starting state on every call.
     */
    public void resetUIByType(@NonNull UserAccountChangePageType pageType) {
        this.pageType = pageType;
        clearTextViewWarning();

        edt_mts_account.setText("");
        edt_mts_pw.setText("");
        isAgreeUserPrivate = false;
        isShowPw           = false;
        edt_mts_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        iv_mts_is_agree.setImageResource(R.drawable.mts_ic_check_nor);
        iv_mts_yes_or_no_see_pw.setImageResource(R.drawable.mts_ic_see_pw_no);

        // There is no default branch, so a type not listed here would keep whatever visibility and
        // texts the previous type left behind.
        switch (this.pageType) {

            case U_A_C_PAGE_TYPE_REGISTER:
                setRegisterUI();
                break;

            case U_A_C_PAGE_TYPE_FORGET_PSW:
                setForgetPswUI();
                break;

            case U_A_C_PAGE_TYPE_CHANGE_PSW:
                setChangePswUI();
                break;

            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
                setGuestBindNewAccountUI();
                break;

            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
                setGuestBindExistAccountUI();
                break;

            case U_A_C_PAGE_TYPE_THIRD_BIND:
                setThirdBindUI();
                break;
        }
    }

    private void setRegisterUI() {
        tv_mts_title_name.setText(R.string.mts_registration_text);
        // Registration shows both fields; judgeSubmitIsCanClick and isUserInputOK require both an
        // email and a password.
        fl_mts_account_area.setVisibility(View.VISIBLE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_password_hint);
        btn_mts_submit.setText(R.string.mts_register_text);
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    private void setForgetPswUI() {
        tv_mts_title_name.setText(R.string.mts_forgot_password);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        // Forgot password keeps the account field for the email and shows a new-password hint,
        // because both values go to forgetPswRequest.
        edt_mts_pw.setHint(R.string.mts_new_password_hint);
        btn_mts_submit.setText(R.string.mts_send_reset_psw_email);
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    private void setChangePswUI() {
        tv_mts_title_name.setText(R.string.mts_reset_psw_text);
        // The account field is hidden because submitChangePsw takes the email from the stored
        // User, not from the field.
        fl_mts_account_area.setVisibility(View.GONE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_new_password_hint);
        btn_mts_submit.setText(R.string.mts_send_reset_psw_email);
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    private void setGuestBindNewAccountUI(){
        tv_mts_title_name.setText(R.string.mts_bind_email);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_password_hint);
        btn_mts_submit.setText(R.string.mts_register_and_bind_text);
        // Only the guest-bind-new screen shows the link that opens the bind-existing-account page.
        tv_mts_bind_a_exist_account.setVisibility(View.VISIBLE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    private void setGuestBindExistAccountUI(){
        tv_mts_title_name.setText(R.string.mts_bind_email);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        // The password area is hidden because binding an existing account sends only the email;
        // the enable check and the validation for this type look at the email alone.
        rl_mts_psw_area.setVisibility(View.GONE);
        edt_mts_pw.setHint(R.string.mts_password_hint);
        btn_mts_submit.setText(R.string.mts_send_bind_verify_email);
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    private void setThirdBindUI(){
        tv_mts_title_name.setText(R.string.mts_bind_email);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        // Third-party binding needs both fields, matching the email and password that
        // thirdBindRequest takes.
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_password_hint);
        btn_mts_submit.setText(R.string.mts_register_and_bind_text);
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Back navigation goes through the activity's fragBackTool rather than the
                // fragment manager directly.
                activity.fragBackTool.back();
            }
        });

        fl_mts_to_see_pw.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The caret position is saved before the masking changes and restored afterwards,
                // so toggling visibility leaves the cursor where the user had it.
                int selection = edt_mts_pw.getSelectionStart();

                isShowPw = !isShowPw;
                iv_mts_yes_or_no_see_pw.setImageResource(isShowPw ? R.drawable.mts_ic_see_pw_yes : R.drawable.mts_ic_see_pw_no);
                if (isShowPw) {
                    // HideReturnsTransformationMethod shows the password as plain text;
                    // PasswordTransformationMethod masks it again.
                    edt_mts_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edt_mts_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                edt_mts_pw.setSelection(selection);
            }
        });

        btn_mts_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                //隐藏软键盘
                SoftKeyboardU.hideSoftKeyboard(activity);

                // onSubmitBtnClick runs on the main handler 50 ms after the keyboard is asked to
                // hide, not inline in the click.
                InterfaceImplHelper.mainHandler.postDelayed(() -> onSubmitBtnClick(), 50);
            }
        });

        tv_mts_bind_a_exist_account.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Navigation waits for the text scale animation to finish, via onAnimEnd.
                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        FoundationActivity.startShow(activity, FragPageEnum.GUEST_BIND_A_EXIST_ACCOUNT);
                    }
                });
            }
        });

        ll_mts_is_agree_user_private.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                isAgreeUserPrivate = !isAgreeUserPrivate;
                iv_mts_is_agree.setImageResource(isAgreeUserPrivate ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);
            }
        });

        tv_mts_to_user_agreement.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Opens the agreement page in a full-screen web view; the privacy link below does
                // the same with the privacy protocol type.
                InterfaceImplHelper.getInstance().showFullScreenWebView(activity, ProtocolType.AGREEMENT_PROTOCOL);
            }
        });

        tv_mts_to_user_private.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(activity, ProtocolType.PRIVACY_PROTOCOL);
            }
        });

        edt_mts_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-evaluates the submit button, so its look and clickability
                // follow the field contents.
                judgeSubmitIsCanClick();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edt_mts_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judgeSubmitIsCanClick();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A single InputFilterSpace instance is shared by both fields. setFilters replaces the
        // whole filter array, so any filter declared on these EditTexts in the layout no longer
        // applies.
        InputFilter inputFilter_space = new InputFilterSpace();
        edt_mts_account.setFilters(new InputFilter[]{inputFilter_space});
        edt_mts_pw.setFilters(new InputFilter[]{inputFilter_space});

        // This must run after btn_mts_submit.setOnClickListener, because setting a click listener
        // makes a view clickable again. Without this call, an empty form would start with a
        // clickable button.
        judgeSubmitIsCanClick();
    }

    /**
     * Checks only for non-empty text; format rules are left to isUserInputOK at submit time. For
     * example, on the change-password page, password "abc" with an empty account field gives
     * canClick true, and the button turns red and clickable.
     */
    private void judgeSubmitIsCanClick() {
        String email = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();
        boolean canClick = false;

        switch (pageType) {

            case U_A_C_PAGE_TYPE_REGISTER:
            case U_A_C_PAGE_TYPE_FORGET_PSW:
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
            case U_A_C_PAGE_TYPE_THIRD_BIND:
                // The four types that send both values need both fields filled.
                canClick = StringU.isNotNullOrEmpty(email) && StringU.isNotNullOrEmpty(password);
                break;

            case U_A_C_PAGE_TYPE_CHANGE_PSW:
                canClick = StringU.isNotNullOrEmpty(password);
                break;

            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
                canClick = StringU.isNotNullOrEmpty(email);
                break;
        }


        btn_mts_submit.setBackgroundResource(canClick ? R.drawable.mts_bg_red_btn_radius_10_selector : R.drawable.mts_bg_gray_btn_radius_10);
        // setClickable(false) makes the button ignore taps; the background only mirrors that state
        // (red selector when enabled, gray otherwise).
        btn_mts_submit.setClickable(canClick);
    }

    @Override
    public List<BasePresenter> initPresenter() {
        // One presenter per view interface. All four are handed to the base class as a list, and
        // each submit method null-checks its presenter before use.
        registerP = new RegisterP();
        changeOrForgetP = new ChangeOrForgetP();
        guestBindP = new GuestBindP();
        thirdAccountBindP = new ThirdAccountBindP();

        List<BasePresenter> presenterList = new ArrayList<>();
        presenterList.add(registerP);
        presenterList.add(changeOrForgetP);
        presenterList.add(guestBindP);
        presenterList.add(thirdAccountBindP);

        return presenterList;
    }

    private void onSubmitBtnClick() {

        // The previous warning is cleared first, so a stale message never sits beside a new
        // result.
        tv_mts_warning.setText("");

        // With no network, a message dialog is shown and no validation or request happens.
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        switch (this.pageType) {

            case U_A_C_PAGE_TYPE_REGISTER:
                submitRegister();
                break;

            case U_A_C_PAGE_TYPE_FORGET_PSW:
                submitForgetPsw();
                break;

            case U_A_C_PAGE_TYPE_CHANGE_PSW:
                submitChangePsw();
                break;

            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
                submitGuestBindaNew();
                break;

            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
                submitGuestBindaExist();
                break;

            case U_A_C_PAGE_TYPE_THIRD_BIND:
                submitThirdBind();
                break;
        }
    }

    private void submitRegister() {
        String email = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        // Email and password are both validated; the agreement flag is not checked on this path.
        if (!isUserInputOK(true, true, false)) {
            return;
        }

        if (registerP != null) {
            // The loading dialog stays up across two requests: isGuestExist, then registerRequest
            // when no guest exists. onIsGuestExist, onRegisterSuccess and onRegisterFail each
            // dismiss it.
            getLoadingDialogForIsGuestExistAndRegister().show();
            registerP.isGuestExist(email, password);
        }
    }

    private void submitForgetPsw() {
        String email = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        if (!isUserInputOK(true, true, false)) {
            return;
        }

        // Unlike registration, no loading dialog is shown for this request.
        if (changeOrForgetP != null) {
            changeOrForgetP.forgetPswRequest(email, password);
        }
    }

    private void submitChangePsw() {
        User user = UserHelper.getInstance().getUser(getActivity());
        // A missing user or an empty token stops the change. A message dialog is shown for the
        // medium duration, and when it is cancelled the account is logged out through
        // normalLogout.
        if (user == null || StringU.isNullOrEmpty(user.getToken())) {
            InterfaceImplHelper.getInstance().newMsgDialog(activity)
                    .setDurationMillis(MsgDialog.DURATION_MEDIUM).show(getString(R.string.mts_token_invalid))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LogU.e("账户登录信息已失效，注销当前账户");
                            InterfaceImplHelper.getInstance().normalLogout(activity);
                        }
                    });
            return;
        }

        String password = edt_mts_pw.getText().toString();

        // Only the password is validated, since the email comes from the stored user.
        if (!isUserInputOK(false, true, false)) {
            return;
        }

        if (changeOrForgetP != null) {
            changeOrForgetP.changePswRequest(user.getEmail(), password);
        }
    }

    private void submitGuestBindaNew() {
        User user = UserHelper.getInstance().getUser(getActivity());
        // Without a stored user, this returns silently with no warning; the user's token is what
        // ties the new account to the guest.
        if (user == null){
            return;
        }

        String email = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        if (!isUserInputOK(true, true, false)) {
            return;
        }

        if (guestBindP != null) {
            guestBindP.guestBindaNewAccountRequest(user.getToken(), email, password);
        }
    }

    private void submitGuestBindaExist() {
        String email = edt_mts_account.getText().toString();

        // Only the email is validated, matching the hidden password area.
        if (!isUserInputOK(true, false, false)) {
            return;
        }

        if (guestBindP != null) {
            guestBindP.guestBindaExistAccountRequest(email);
        }
    }

    private void submitThirdBind() {
        String email = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        if (!isUserInputOK(true, true, false)) {
            return;
        }

        if (thirdAccountBindP != null) {
            thirdAccountBindP.thirdBindRequest(email, password);
        }
    }

    /**
     * Checks run in a fixed order (email empty, email format, password empty, password format,
     * agreement), and the first failure returns false. At most one message is therefore shown. For
     * example, an empty email yields mts_email_empty_notice, and the password is never examined.
     */
    private boolean isUserInputOK(boolean ifCheckEmail, boolean ifCheckPsw, boolean ifCheckAgreeUserPrivate) {
        String email = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        if (ifCheckEmail) {
            if (StringU.isNullOrEmpty(email)) {
                setTextViewWarning(R.string.mts_email_empty_notice);
                return false;
            }
            if (!StringU.isEmail(email)) {
                setTextViewWarning(R.string.mts_email_addr_format_notice);
                return false;
            }
        }

        if (ifCheckPsw) {
            if (StringU.isNullOrEmpty(password)) {
                setTextViewWarning(R.string.mts_please_enter_password);
                return false;
            }
            if (!StringU.isPassword(password)) {
                setTextViewWarning(R.string.mts_psw_format_notice);
                return false;
            }
        }

        // An agreement failure is reported through a message dialog rather than the inline warning
        // text.
        if (ifCheckAgreeUserPrivate && !isAgreeUserPrivate) {
            activity.getMsgDialog().setDurationMillis(MsgDialog.DURATION_MEDIUM)
                    .show(getString(R.string.mts_register_agree_notice_03));
            return false;
        }

        return true;
    }


    @Override
    public void onIsGuestExist(User guest) {
        // A guest already exists, so instead of registering here, the current account, password
        // and guest are passed to RegisterThenIfNeedBindGuestFrag.
        getLoadingDialogForIsGuestExistAndRegister().dismiss();
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, RegisterThenIfNeedBindGuestFrag.newInstance(activity, account, pw, guest), true);
    }

    /**
     * The loading dialog is deliberately left showing; registerRequest's success or fail callback
     * dismisses it.
     */
    @Override
    public void onIsGuestNotExist() {
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        if (this.registerP != null) {
            registerP.registerRequest(account, pw, false);
        }
    }

    @Override
    public void onRegisterSuccess() {
        getLoadingDialogForIsGuestExistAndRegister().dismiss();
        // The email and password given to VerifyEmailFrag are read from the fields when the
        // callback arrives.
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER);
    }

    @Override
    public void onRegisterFail() {
        getLoadingDialogForIsGuestExistAndRegister().dismiss();
    }

    @Override
    public void onRegisterEmailResendSuccess() {
    }

    @Override
    public void onRegisterEmailResendFail() {
    }

    @Override
    public void onForgetSuccess(String successMsg) {
        // The activity is checked before showing the dialog and again in the cancel callback,
        // because it may finish while the dialog is on screen.
        if (!ActivityU.isActivityValid(activity)){
            return;
        }

        // Cancelling the forgot-password notice goes back one page, while a successful change
        // finishes the whole activity.
        getRestPwEmailNoticeDialog().show(successMsg)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!ActivityU.isActivityValid(activity)){
                            return;
                        }
                        //上一页
                        activity.fragBackTool.back();
                    }
                });
    }

    @Override
    public void onForgetFail() {
    }

    @Override
    public void onChangeSuccess(String successMsg) {
        if (!ActivityU.isActivityValid(activity)){
            return;
        }

        getRestPwEmailNoticeDialog().show(successMsg)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!ActivityU.isActivityValid(activity)){
                            return;
                        }
                        // After a password change, the activity closes instead of stepping back.
                        activity.finishActNormal();
                    }
                });
    }

    @Override
    public void onChangeFail() {
    }

    @Override
    public void onGuestBindANewSuccess() {
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW);
    }

    @Override
    public void onGuestBindANewFail() {

    }

    @Override
    public void onGuestBindExistSuccess() {
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST);
    }

    @Override
    public void onGuestBindExistFail() {

    }

    @Override
    public void onThirdAccountBindSuccess() {
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_THIRD_BIND);
    }

    @Override
    public void onThirdAccountBindFail() {

    }

    /**
     * Shared by the register and bind success callbacks; each passes its own type so that
     * VerifyEmailFrag can tell the flows apart. The final argument is always null here.
     */
    private void toVerifyEmailFragView(UserAccountChangePageType type) {
        String email = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, VerifyEmailFrag.newInstance(activity, type, email, password, null), true);
    }

    private void clearTextViewWarning() {
        tv_mts_warning.setText("");
    }

    private void setTextViewWarning(@StringRes int strResId) {
        tv_mts_warning.setText(strResId);
    }

    /**
     * Created lazily and reused across submits. It is cancelable by the user and does not use the
     * dialog's countdown timer.
     */
    @NonNull
    private LoadingDialog getLoadingDialogForIsGuestExistAndRegister() {
        if (loadingDialogForIsGuestExistAndRegister == null) {
            loadingDialogForIsGuestExistAndRegister = new LoadingDialog(getActivity());
            loadingDialogForIsGuestExistAndRegister.setNeedCountDownTimer(false);
            loadingDialogForIsGuestExistAndRegister.setCancelable(true);
        }
        return loadingDialogForIsGuestExistAndRegister;
    }

    /**
     * Dismisses the dialog if it is showing and drops the reference, so the next getter builds a
     * fresh dialog bound to the current activity.
     */
    private void clearLoadingDialogForIsGuestExistAndRegister(){
        if (loadingDialogForIsGuestExistAndRegister != null){
            if (loadingDialogForIsGuestExistAndRegister.isShowing()){
                loadingDialogForIsGuestExistAndRegister.dismiss();
            }
            loadingDialogForIsGuestExistAndRegister = null;
        }
    }


    private void clearRestPwEmailNoticeDialog(){
        if (restPwEmailNoticeDialog != null && restPwEmailNoticeDialog.isShowing()){
            restPwEmailNoticeDialog.dismiss();
            restPwEmailNoticeDialog = null;
        }
    }

    /**
     * Created lazily on first success callback and bound to the activity held at that time.
     */
    private RestPwEmailNoticeDialog getRestPwEmailNoticeDialog(){
        if (restPwEmailNoticeDialog == null){
            restPwEmailNoticeDialog = new RestPwEmailNoticeDialog(activity);
        }
        return restPwEmailNoticeDialog;
    }


    /**
     * Both dialogs are cleared before super.onDetach, while the activity they were created with is
     * still attached.
     */
    @Override
    public void onDetach() {
        clearLoadingDialogForIsGuestExistAndRegister();
        clearRestPwEmailNoticeDialog();
        super.onDetach();
    }
}
