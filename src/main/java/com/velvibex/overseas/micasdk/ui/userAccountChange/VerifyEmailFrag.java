/*
 * Runs the "verify your email" screen for five account flows: registration, three guest-bind
 * variants and third-party bind. pageType, email, pw and guestUser are set through resetUIByType,
 * and they decide which presenter request the resend button sends and how the "verified" button
 * checks activation. That check is either an email login (registration) or a verified-email bind
 * for a user. Presenter callbacks start countdowns that disable the matching button. onPause
 * cancels the countdowns but keeps their remaining milliseconds, so onResume can restart them from
 * where they stopped.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseMultiplePFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.custom.tools.TouchFeedbackAnimationTool;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.login.ILoginView;
import com.velvibex.overseas.micasdk.ui.login.LoginP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VerifyEmailFrag extends BaseMultiplePFragment
    implements ILoginView, IGuestBindView, IRegisterView, IThirdAccountBindView,
               IVerifyEmailView {

  private FrameLayout fl_mts_title_back, fl_mts_title_close;
  private TextView tv_mts_title_name;

  private TextView tv_mts_email_address, mts_tv_verify_email_notice_01;
  private Button btn_mts_send_email_again, btn_mts_verify_email_if_active;

  /**
   * Picks the notice text, the resend request and the verification path; it stays REGISTER until
   * resetUIByType stores the value from the arguments.
   */
  private UserAccountChangePageType
      pageType = UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;
  private String email = "", pw = "";
  /**
   * Used only by the GUEST_BIND_A_NEW_WHEN_REGISTER flow; the other bind flows read the saved user
   * from UserHelper instead.
   */
  @Nullable
  private User guestUser;

  private RegisterP registerP;
  private LoginP loginP;
  private GuestBindP guestBindP;
  private ThirdAccountBindP thirdAccountBindP;
  private VerifyEmailP verifyEmailP;

  /**
   * Null whenever no countdown is running: each start builds a new timer and each cancel clears
   * the field.
   */
  private ResendCountDownTimer resendTimer;
  private VerifyEmailCountDownTimer verifyEmailTimer;

  /**
   * The resend cooldown is 300000 ms and the verify cooldown is 15000 ms, both ticking once a
   * second so the labels can show whole seconds.
   */
  private static final long RESEND_TIMER_MILLIS_TOTAL = 5 * 60 * 1000;
  private static final long RESEND_TIMER_MILLIS_INTERVAL = 1000;
  private static final long VERIFY_EMAIL_TIMER_MILLIS_TOTAL = 15 * 1000;
  private static final long VERIFY_EMAIL_TIMER_MILLIS_INTERVAL = 1000;

  private static final String PAGE_TYPE = "page_type",
                              EMAIL = "email",
                              PSW = "psw",
                              GUEST_USER = "guest_user";

  /**
   * Remaining milliseconds of each countdown, kept across pause and resume; 0 means no countdown is
   * pending.
   */
  private long resendTimerTickMs = 0, verifyEmailTimerTickMs = 0;

  /**
   * Reuses the fragment tagged with this class's canonical name. If its view already exists, the
   * UI is refilled at once; otherwise a new fragment is made and initViews fills it from the
   * arguments set below.
   */
  public static VerifyEmailFrag
  newInstance(BaseActivity activity, @NonNull UserAccountChangePageType pageType,
              @NonNull String email, @Nullable String psw, @Nullable User guestUser) {
    VerifyEmailFrag frag = (VerifyEmailFrag)
        activity.getSupportFragmentManager().findFragmentByTag(
            VerifyEmailFrag.class.getCanonicalName());

    if (frag != null && frag.rootView != null) {
      frag.resetUIByType(pageType, email, psw, guestUser);
    } else {
      frag = new VerifyEmailFrag();
    }

    Bundle args = new Bundle();
    args.putSerializable(PAGE_TYPE, pageType);
    args.putString(EMAIL, email);
    args.putString(PSW, psw);
    // Left out when null, so initViews reads the missing key back as a null guest user.
    if (guestUser != null) {
      args.putSerializable(GUEST_USER, guestUser);
    }
    frag.setArguments(args);
    return frag;
  }

  @Override
  protected int layoutRId() {
    return R.layout.mts_verify_email_frag;
  }

  @Override
  protected void initViews() {
    fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
    tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
    fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);

    tv_mts_email_address = rootView.findViewById(R.id.tv_mts_email_address);
    mts_tv_verify_email_notice_01 = rootView.findViewById(R.id.mts_tv_verify_email_notice_01);
    btn_mts_send_email_again = rootView.findViewById(R.id.btn_mts_send_email_again);
    btn_mts_verify_email_if_active = rootView.findViewById(R.id.btn_mts_verify_email_if_active);

    // The back button is hidden, so the header's only way out is close, which finishes the
    // activity.
    fl_mts_title_back.setVisibility(View.GONE);
    tv_mts_title_name.setText(R.string.mts_verify_your_email);
    fl_mts_title_close.setVisibility(View.VISIBLE);

    // Reads the bundle written by newInstance. A missing page type falls back to REGISTER, the
    // same as the field default.
    String email = getArguments().getString(EMAIL, "");
    String pw = getArguments().getString(PSW, "");
    Serializable pageTypeSerializable = getArguments().getSerializable(PAGE_TYPE);
    UserAccountChangePageType pageType = (pageTypeSerializable != null) ?
        (UserAccountChangePageType) pageTypeSerializable : UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;
    Serializable guestUserSerializable = getArguments().getSerializable(GUEST_USER);
    User guestUser = (guestUserSerializable != null) ?
        (User) guestUserSerializable : null;
    // This also starts the full resend countdown, so the resend button opens disabled for five
    // minutes.
    resetUIByType(pageType, email, pw, guestUser);
  }

  @Override
  protected void setViewsEvent() {
    fl_mts_title_back.setOnClickListener(new OnceClickListener() {
      @Override
      public void onOnceClick(View v) {
        activity.fragBackTool.back();
      }
    });

    fl_mts_title_close.setOnClickListener(new OnceClickListener() {
      @Override
      public void onOnceClick(View v) {
        // The activity finishes only after the scale animation ends, not at the moment of the
        // click.
        TouchFeedbackAnimationTool.
            startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
              @Override
              public void onAnimEnd(Animation animation) {
                activity.finishActNormal();
              }
            });
      }
    });

    btn_mts_send_email_again.setOnClickListener(new OnceClickListener() {
      @Override
      public void onOnceClick(View view) {
        onSendEmailAgainBtnClick();
      }
    });

    btn_mts_verify_email_if_active.setOnClickListener(new OnceClickListener() {
      @Override
      public void onOnceClick(View view) {
        onVerifyEmailIfActiveBtnClick();
      }
    });
  }

  @Override
  protected void loadData() {

  }

  /**
   * Must run after the views are looked up, which is why newInstance calls it only when rootView
   * exists. Page types not listed in the switch keep the old notice text. The resend countdown is
   * always restarted from its full length.
   */
  public void resetUIByType(@NonNull UserAccountChangePageType pageType, @NonNull String email,
                            @Nullable String psw, @Nullable User guestUser) {
    this.pageType = pageType;
    this.email = email;
    this.pw = psw;
    this.guestUser = guestUser;

    switch (this.pageType) {
      case U_A_C_PAGE_TYPE_REGISTER:
        mts_tv_verify_email_notice_01.setText(R.string.mts_please_click_email_notice_text);
        break;

      case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
      case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER:
      case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
      case U_A_C_PAGE_TYPE_THIRD_BIND:
        mts_tv_verify_email_notice_01.setText(R.string.mts_please_click_email_bind_notice_text);
        break;
    }
    tv_mts_email_address.setText(email);

    firstTimeStartResendCountDownTimerAndDisableBtn();
  }

  /**
   * Each presenter is stored in its field as it is added. The null checks in the click handlers
   * cover calls made before this has run.
   */
  @Override
  public List<BasePresenter> initPresenter() {
    List<BasePresenter> basePs = new ArrayList<>();
    basePs.add(registerP = new RegisterP());
    basePs.add(loginP = new LoginP());
    basePs.add(guestBindP = new GuestBindP());
    basePs.add(thirdAccountBindP = new ThirdAccountBindP());
    basePs.add(verifyEmailP = new VerifyEmailP());
    return basePs;
  }

  /**
   * This button is only clickable when no resend countdown is running. A success callback restarts
   * the countdown; failure callbacks do nothing, so the button stays clickable for a retry.
   */
  private void onSendEmailAgainBtnClick() {
    if (!NetU.isNetOK(activity)) {
      activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
      return;
    }

    switch (this.pageType) {
      case U_A_C_PAGE_TYPE_REGISTER:
        if (registerP != null) {
          registerP.registerRequestResendEmail(email);
        }
        break;

      case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
        if ((guestBindP != null)) {
          // Binds using the token of the currently saved user; with no saved user, nothing is sent
          // and no message is shown.
          User user = UserHelper.getInstance().getUser(getActivity());
          if (user == null) {
            return;
          }
          guestBindP.guestBindaNewAccountRequest(user.getToken(), email, pw);
        }
        break;

      case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER:
        // Uses the guest user passed in through newInstance rather than the saved user.
        if ((guestBindP != null) && (this.guestUser != null)) {
          guestBindP.guestBindaNewAccountRequest(this.guestUser.getToken(), email, pw);
        }
        break;

      case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
        if (guestBindP != null) {
          guestBindP.guestBindaExistAccountRequest(email);
        }
        break;

      case U_A_C_PAGE_TYPE_THIRD_BIND:
        if (thirdAccountBindP != null) {
          thirdAccountBindP.thirdBindRequest(email, pw);
        }
        break;
    }
  }

  /**
   * In the REGISTER flow, logging in with the stored email and password is the check. The
   * register-time guest bind uses the guest passed in, and every other flow uses the saved user.
   */
  private void onVerifyEmailIfActiveBtnClick() {
    if (!NetU.isNetOK(activity)) {
      activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
      return;
    }

    if (this.pageType == UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER) {
      if (loginP != null) {
        loginP.emailLogin(email, pw);
      }

    } else if (this.pageType == UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER) {
      bindVerifiedEmail(this.guestUser);

    } else {
      bindVerifiedEmail(UserHelper.getInstance().getUser(activity));
    }
  }

  /**
   * Nothing is sent for a null user. Otherwise the user's openId and gameUserId go with the stored
   * email.
   */
  private void bindVerifiedEmail(User userNeedToUpdate) {
    if (userNeedToUpdate == null) {
      return;
    }
    long gameUserId = userNeedToUpdate.getGameUserId();
    String openId = userNeedToUpdate.getOpenId();
    if (verifyEmailP != null) {
      verifyEmailP.bindVerifiedEmail(email, openId, gameUserId);
    }
  }

  @Override
  public void onRegisterSuccess() {

  }

  @Override
  public void onRegisterFail() {

  }

  /**
   * A successful resend starts a new five-minute cooldown. It is the full length, because the
   * button could only be clicked after the last countdown finished and reset the remainder to 0.
   */
  @Override
  public void onRegisterEmailResendSuccess() {
    startResendCountDownTimerAndDisableBtn();
  }

  @Override
  public void onRegisterEmailResendFail() {

  }

  @Override
  public void onGuestBindANewSuccess() {
    startResendCountDownTimerAndDisableBtn();
  }

  @Override
  public void onGuestBindANewFail() {

  }

  @Override
  public void onGuestBindExistSuccess() {
    startResendCountDownTimerAndDisableBtn();
  }

  @Override
  public void onGuestBindExistFail() {

  }

  @Override
  public void onIsGuestExist(User curUserInfo) {

  }

  @Override
  public void onIsGuestNotExist() {

  }

  @Override
  public void onThirdAccountBindSuccess() {
    startResendCountDownTimerAndDisableBtn();
  }

  @Override
  public void onThirdAccountBindFail() {

  }

  /**
   * The 15-second cooldown starts first. The register-time guest bind reports LOGIN_SUCCESS and
   * every other flow reports ACCOUNT_INFO_REFRESH, both with the merged user from VerifyEmailP.
   * Then the success fragment replaces this one in the SDK container.
   */
  @Override
  public void onBindVerifyEmailSuccess(@NonNull User newUserInfo) {
    startVerifyEmailCountDownTimerAndDisableBtn();
    if (pageType == UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER) {
      InterfaceImpl.getInstance().getSdkCallback()
          .onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(newUserInfo));
    } else {
      InterfaceImpl.getInstance().getSdkCallback()
          .onBack(MTSCallBackEventType.ACCOUNT_INFO_REFRESH, CallbackDataCreateU.userData(newUserInfo));
    }
    activity.fragBackTool.show(SDKConfig.CONTAINER_ID,
        BindEmailSuccFrag.newInstance(activity), true);
  }

  @Override
  public void onBindVerifyEmailFail() {
    // A failed check also starts the 15-second cooldown, so the check cannot be fired again at
    // once.
    startVerifyEmailCountDownTimerAndDisableBtn();
  }

  @Override
  public void onLoginSuccess(@NonNull User newUserInfo) {
    startVerifyEmailCountDownTimerAndDisableBtn();
    // In the REGISTER flow a successful login is reported to the SDK callback and closes the whole
    // activity.
    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(newUserInfo));
    activity.finishActNormal();
  }

  @Override
  public void onLoginFailed() {
    startVerifyEmailCountDownTimerAndDisableBtn();
  }

  private void firstTimeStartResendCountDownTimerAndDisableBtn() {
    // Clearing the saved remainder makes the start below use the full 300000 ms instead of
    // resuming an older countdown.
    resendTimerTickMs = 0;
    startResendCountDownTimerAndDisableBtn();
  }

  private void startResendCountDownTimerAndDisableBtn() {
    // Cancels any running timer first so two timers never write the same button. For example, if
    // the screen was paused with 210000 ms left, onResume lands here and starts a new 210000 ms
    // timer.
    stopResendCountDownTimerAndEnableBtn();
    resendTimerTickMs = (resendTimerTickMs > 0) ? resendTimerTickMs : RESEND_TIMER_MILLIS_TOTAL;
    resendTimer = new ResendCountDownTimer(resendTimerTickMs, RESEND_TIMER_MILLIS_INTERVAL);
    resendTimer.start();
    // Disabled here as well as in onTick, so the button is blocked before the first tick arrives.
    btn_mts_send_email_again.setClickable(false);
  }

  private void stopResendCountDownTimerAndEnableBtn() {
    cancelResendTimer();	// cancel it if it not null.
    // Null-checked because the views are only set once initViews has run.
    if (btn_mts_send_email_again != null) {
      btn_mts_send_email_again.setText(R.string.mts_resent_email);
      btn_mts_send_email_again.setClickable(true);
    }
  }

  /**
   * An inner class, so its callbacks write the fragment's remainder field and button directly.
   */
  private class ResendCountDownTimer extends CountDownTimer {

    //毫秒为单位
    ResendCountDownTimer(Long millisInFuture, Long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    //回调，参数是距离完成所剩余的毫秒数
    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
      // Saved so onResume can go on. For example, after 90 s of the 5-minute wait this is about
      // 210000.
      resendTimerTickMs = millisUntilFinished;
      if (btn_mts_send_email_again != null) {
        // The label shows whole seconds by integer division, so 210500 ms shows as 210.
        btn_mts_send_email_again.setText(String.format(getString(R.string.mts_resend_email_btn_available_s),
            millisUntilFinished / 1000));
        btn_mts_send_email_again.setClickable(false);
      }
    }

    //回调，完成时触发
    @Override
    public void onFinish() {
      // Zero makes the next start use the full duration and stops onResume from restarting it.
      resendTimerTickMs = 0;
      stopResendCountDownTimerAndEnableBtn();
    }
  }

  // Will be call from onPause().
  private void cancelResendTimer() {
    // Only the timer object is dropped; the remainder stays in resendTimerTickMs, so cancelling on
    // pause loses no progress.
    if (resendTimer != null) {
      resendTimer.cancel();
      resendTimer = null;
    }
  }

  private void startVerifyEmailCountDownTimerAndDisableBtn() {
    stopVerifyEmailCountDownTimerAndEnableBtn();
    // The same resume-or-full rule as the resend timer: a saved remainder wins, otherwise the
    // countdown is 15000 ms.
    verifyEmailTimerTickMs = (verifyEmailTimerTickMs > 0) ? verifyEmailTimerTickMs : VERIFY_EMAIL_TIMER_MILLIS_TOTAL;
    verifyEmailTimer = new VerifyEmailCountDownTimer(verifyEmailTimerTickMs, VERIFY_EMAIL_TIMER_MILLIS_INTERVAL);
    verifyEmailTimer.start();
    btn_mts_verify_email_if_active.setClickable(false);
  }

  private void stopVerifyEmailCountDownTimerAndEnableBtn() {
    cancelVerifyEmailTimer();	// cancel it if it not null.
    if (btn_mts_verify_email_if_active != null) {
      // Puts back the idle label that onTick replaced with the countdown text.
      btn_mts_verify_email_if_active.setText(getString(R.string.mts_email_verified));
      btn_mts_verify_email_if_active.setClickable(true);
    }
  }

  private class VerifyEmailCountDownTimer extends CountDownTimer {

    //毫秒为单位
    VerifyEmailCountDownTimer(Long millisInFuture, Long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    //回调，参数是距离完成所剩余的毫秒数
    @SuppressLint("SetTextI18n")
    @Override public void onTick(long millisUntilFinished) {
      // Saved so onResume can go on with the check cooldown.
      verifyEmailTimerTickMs = millisUntilFinished;
      if (btn_mts_verify_email_if_active != null) {
        // For example, 9400 ms left shows 9 seconds.
        btn_mts_verify_email_if_active.setText(
            String.format(
                getString(R.string.mts_re_verify_email_btn_available_s), millisUntilFinished / 1000));
        btn_mts_verify_email_if_active.setClickable(false);
      }
    }

    //回调，完成时触发
    @Override public void onFinish() {
      // Zero means nothing will be resumed and the next start runs the full 15 seconds.
      verifyEmailTimerTickMs = 0;
      stopVerifyEmailCountDownTimerAndEnableBtn();
    }
  }

  // Will be call from onPause().
  private void cancelVerifyEmailTimer() {
    // The remainder field is left alone here; only onFinish or firstTime... reset it.
    if (verifyEmailTimer != null) {
      verifyEmailTimer.cancel();
      verifyEmailTimer = null;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    LogU.d("onDetach()");
    // Cancelled on detach too, so no tick writes to views of a fragment that is no longer
    // attached.
    cancelVerifyEmailTimer();
    cancelResendTimer();
  }

  @Override
  public void onPause() {
    super.onPause();
    LogU.d("onPause()");
    // The remainders are kept on purpose; onResume restarts only the countdowns that still have
    // time left.
    cancelVerifyEmailTimer();
    cancelResendTimer();
  }

  @Override
  public void onResume() {
    super.onResume();
    LogU.d("onResume()");
    // A countdown that finished or never started has 0 left and stays stopped.
    if (resendTimerTickMs > 0) {
      startResendCountDownTimerAndDisableBtn();
    }
    if (verifyEmailTimerTickMs > 0) {
      startVerifyEmailCountDownTimerAndDisableBtn();
    }
  }
}
